/*
 * Base class for chat-list entries. Each subclass passes one of four element-type codes to the
 * constructor and supplies a ChatModel. decideSubTypeForBusinessMsg then reads that model's
 * ChatType to pick a view sub-type code from Constants. The timestamp pair defined here does
 * nothing unless a subclass overrides it.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.Constants;

public abstract class ChatElement {

    /**
     * Element-type codes stored by the constructor; the shown subclasses use EMPTY, QUICK_REPLY
     * and TYPING.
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
     * Always false at this level, and setShowTimestamp below discards its argument, so only a
     * subclass that overrides both can change the result.
     */
    public boolean shouldShowTimestamp() {
        return false;
    }

    public void setShowTimestamp(boolean showTimestamp) {

    }

    public abstract ChatModel getChatModel();

    // Maps the chat model's type to the view sub-type used for business messages
    public int decideSubTypeForBusinessMsg() {
        // Relies on the subclass's getChatModel; a null model, or a null type reaching the switch,
        // throws NullPointerException.
        ChatModel.ChatType chatType = getChatModel().getType();
        switch (chatType) {
            case FORM:
                return Constants.TYPE_FORM;
            case CARD:
                return Constants.TYPE_IMAGE_BUSINESS;
            case IMAGE:
                return Constants.TYPE_IMAGE_BUSINESS;
            case SPEED_TEST:
                return Constants.TYPE_SPEED_TEST;
            case SMART_ACTION:
                return Constants.TYPE_SMART_ACTION;
            case HSL_SILENT:
                return Constants.TYPE_SILENT;
            case HSL_TEXT:
            case HSL_TEXT_QR:
            case HSL_NATIVE_ACTION:
                return Constants.TYPE_TEXT;
            case HSL_TAB_LIST:
                return 17;
            case HSL_CAROUSEL:
                return Constants.TYPE_CAROUSEL_HSL;
            case HSL_SMART_ACTION_BUTTON:
                return Constants.TYPE_SMART_ACTION_BUTTON_HSL;
            case HSL_SYSTEM_MESSAGE:
                return Constants.TYPE_SYSTEM_MESSAGE;
            // Any type not listed above ends here; for example, a TypingChatElement's
            // TYPING_INDICATOR model gets TYPE_BUSINESS_MESSAGE.
            default:
                return Constants.TYPE_BUSINESS_MESSAGE;
        }
    }

}
