/*
 * Base for chat list items, each tagged with one of four integer type codes fixed at construction.
 */
package co.welraro.sdk.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseChatElement {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatElementType {
    }
    /**
     * Type codes passed to the constructor; it accepts any int without checking it against these.
     */
    public static final int NORMAL_CHAT_ELEMENT = 0;
    public static final int EMPTY_CHAT_ELEMENT = 1;
    public static final int QUICK_REPLY_CHAT_ELEMENT = 2;
    public static final int TYPING_CHAT_ELEMENT = 3;
    private int chatElementType;

    public BaseChatElement(int type) {
        this.chatElementType = type;
    }

    public int getChatElementType() {
        return chatElementType;
    }
}
