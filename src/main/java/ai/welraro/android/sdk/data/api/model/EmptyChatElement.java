/*
 * Placeholder chat entry that owns a fresh ChatModel typed EMPTY, plus an int mode that setMode
 * stores and getType reads back.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.local.models.ChatModel;

public class EmptyChatElement extends ChatElement {

    private ChatModel chatModel;

    /**
     * Defaults to 0 until setMode is called.
     */
    private int value;

    public EmptyChatElement() {
        super(EMPTY_CHAT_ELEMENT);
        chatModel = new ChatModel();
        chatModel.setType(ChatModel.ChatType.EMPTY);
    }

    /**
     * Returns the stored mode value, not the ChatType of the chat model.
     */
    public int getType() {
        return value;
    }

    @Override
    public ChatModel getChatModel() {
        return chatModel;
    }

    public void setMode(int value) {
        this.value = value;
    }
}
