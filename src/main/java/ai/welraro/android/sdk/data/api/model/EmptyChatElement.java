package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.local.models.ChatModel;

/**
 * Placeholder list item holding its own synthetic model typed EMPTY.
 */
public class EmptyChatElement extends ChatElement {

    private ChatModel chatModel;

    /**
     * Defaults to 0 until setValue is called.
     */
    private int value;

    public EmptyChatElement() {
        super(EMPTY_CHAT_ELEMENT);
        chatModel = new ChatModel();
        chatModel.setType(ChatModel.ChatType.EMPTY);
    }

    public int getValue() {
        return value;
    }

    @Override
    public ChatModel getChatModel() {
        return chatModel;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
