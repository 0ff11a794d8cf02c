package co.welraro.sdk.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * represents an empty element in the chat screen which
 * can be removed or can be replaced by some other chat element when required.
 */

public class EmptyChatElement extends BaseChatElement {

    /**
     * EmptyElementSubType has source retention and lists no values, so any int is accepted. A new
     * element holds 0, which matches none of these constants.
     */
    public static final int ABOVE_QUICK_REPLY = 1;
    public static final int REPLACE_QUICK_REPLY = 2;
    public static final int REPLACE_TYPING_INDICATOR = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface EmptyElementSubType{}

    private @EmptyElementSubType int emptyElementSubType;


    public int getEmptyElementSubType() {
        return emptyElementSubType;
    }

    public void setEmptyElementSubType(@EmptyElementSubType int emptyElementSubType) {
        this.emptyElementSubType = emptyElementSubType;
    }

    /**
     * Passes 1 to BaseChatElement, where every Chat constructor passes 0.
     */
    public EmptyChatElement() {
        super(EMPTY_CHAT_ELEMENT);
    }
}
