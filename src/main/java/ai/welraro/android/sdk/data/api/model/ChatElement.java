package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.local.models.ChatModel;

/**
 * Base for list items; the type code tells the adapter which element kind it holds.
 */
public abstract class ChatElement {

    /**
     * Values 0 to 3 are stored and compared as ints, so existing values must not change.
     */
    public static final int NORMAL_CHAT_ELEMENT = 0;
    public static final int EMPTY_CHAT_ELEMENT = 1;
    public static final int QUICK_REPLY_CHAT_ELEMENT = 2;
    public static final int TYPING_CHAT_ELEMENT = 3;


    private int chatElementType;

    public ChatElement(int chatElementType) {
        this.chatElementType = chatElementType;
    }

    public int getChatElementType() {
        return chatElementType;
    }

    /**
     * Defaults to hidden; subclasses that track a timestamp flag override both methods.
     */
    public boolean shouldShowTimestamp() {
        return false;
    }

    /**
     * Deliberately a no-op here, so calls on elements without timestamp support are ignored.
     */
    public void setShowTimestamp(boolean showTimestamp) {

    }

    /**
     * Must not return null, or decideSubTypeForBusinessMsg throws.
     */
    public abstract ChatModel getChatModel();

    // Maps the chat model's type to the view sub-type used for business messages
    public int decideSubTypeForBusinessMsg() {
        // A null type throws NullPointerException in the switch, not the default branch.
        ChatModel.ChatType chatType = getChatModel().getType();
        switch (chatType) {
            case FORM:
                return 7;
            case CARD:
                // CARD and IMAGE both map to 3, and three HSL text kinds share 19.
                return 3;
            case IMAGE:
                return 3;
            case SPEED_TEST:
                return 24;
            case SMART_ACTION:
                return 2;
            case HSL_SILENT:
                return 22;
            case HSL_TEXT:
            case HSL_TEXT_QR:
            case HSL_NATIVE_ACTION:
                return 19;
            case HSL_TAB_LIST:
                return 17;
            case HSL_CAROUSEL:
                return 14;
            case HSL_SMART_ACTION_BUTTON:
                return 15;
            case HSL_SYSTEM_MESSAGE:
                return 23;
            // Every unlisted chat type, including EMPTY and TYPING_INDICATOR, falls back to 0.
            default:
                return 0;
        }
    }

}
