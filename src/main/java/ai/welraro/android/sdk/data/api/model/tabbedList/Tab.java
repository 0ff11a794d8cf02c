/*
 * One tab of a tabbed list: a title, a subtitle, the text shown while the tab is unselected, and
 * the items listed under it.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Tab {
    private String title;
    private String sub_title;
    private List<TabItem> tab_items;
    private String unselected_text;

    public String getSubTitle() {
        return sub_title;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by every other holder
     * of this Tab.
     */
    public List<TabItem> getTabItems() {
        return tab_items;
    }

    public String getTitle() {
        return title;
    }

    public String getUnselectedText() {
        return unselected_text;
    }
}
