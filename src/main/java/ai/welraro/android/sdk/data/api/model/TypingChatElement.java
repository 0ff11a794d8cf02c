/*
 * Typing-indicator chat entry. It fixes the element type to TYPING_CHAT_ELEMENT and owns a fresh
 * ChatModel typed TYPING_INDICATOR, which decideSubTypeForBusinessMsg maps through its default
 * case.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.local.models.ChatModel;

public class TypingChatElement extends ChatElement {

    private ChatModel chatModel;

    public TypingChatElement() {
        super(TYPING_CHAT_ELEMENT);
        chatModel = new ChatModel();
        chatModel.setType(ChatModel.ChatType.TYPING_INDICATOR);
    }

    @Override
    public ChatModel getChatModel() {
        return chatModel;
    }
}
