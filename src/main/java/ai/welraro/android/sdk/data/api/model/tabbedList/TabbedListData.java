/*
 * Data for a tabbed-list action: the tabs, their actionables, an expiry value and a selection mode
 * string.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;

@Keep
public class TabbedListData implements BaseSmartActionData {
    /**
     * Values to compare getSelection against; nothing in this class checks that selection holds
     * one of them.
     */
    public static final String SELECT_ALL = "SELECT_ALL";
    public static final String SELECT_ONE = "SELECT_ONE";
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int expiry;
    private String selection;
    private Tab[] tabs;
    private TabbedListTextOnlyActionable[] actionables;

    /**
     * Both array getters return the stored array itself, not a copy.
     */
    public TabbedListTextOnlyActionable[] getActionables() {
        return actionables;
    }

    public int getExpiry() {
        return expiry;
    }

    public String getSelection() {
        return selection;
    }

    public Tab[] getTabs() {
        return tabs;
    }
}
