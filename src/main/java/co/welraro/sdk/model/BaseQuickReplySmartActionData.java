/*
 * Smart-action data carrying quick-reply Actionables; the getter returns the stored list itself.
 */
package co.welraro.sdk.model;

import java.util.List;

public abstract class BaseQuickReplySmartActionData implements BaseSmartActionData {

    private List<Actionable> quick_replies;

    public List<Actionable> getQuickRepliesList() {
        return quick_replies;
    }
}
