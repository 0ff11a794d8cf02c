/*
 * Generic smart-action message pairing a SmartActionType and text with data typed by T, which must
 * implement the BaseSmartActionData marker.
 */
package co.welraro.sdk.model;

public class BaseSmartActionModel<T extends BaseSmartActionData> {

    SmartActionType type;
    String text;
    T data;

    public T getData() {
        return data;
    }

    public SmartActionType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public enum SmartActionType {
        CAROUSEL,
        BUTTON,
        RECEIPT,
        TAB_LIST,
        BANNERS,
        TEXT
    }
}
