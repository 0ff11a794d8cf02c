/*
 * Gson-mapped text smart-action payload: an analytics map, one mini actionable from
 * mini_actionable and a quick-reply list from quick_replies, each returned unchanged by its
 * getter.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@Keep
public class TextSmartActionData implements BaseSmartActionData {

    private Map<String, Object> analytics;

    @SerializedName("mini_actionable")
    private Actionable miniActionable;

    @SerializedName("quick_replies")
    private List<Actionable> quickReplies;

    public Map<String, Object> getAnalytics() {
        return analytics;
    }

    public Actionable getMiniActionable() {
        return miniActionable;
    }

    /**
     * Returns null, not an empty list, when the JSON has no quick_replies key.
     */
    public List<Actionable> getQuickRepliesList() {
        return quickReplies;
    }
}
