/*
 * Contract for chat observers: delete and retry requests, the send lifecycle, incoming messages,
 * typing changes, and messages arriving with a form.
 */
package co.welraro.sdk.arch;

import co.welraro.sdk.database.Chat;
import co.welraro.sdk.model.Form;

public interface ChatListener {
    void onDelete(final Chat chat);

    void onRetry(final Chat chat);

    void onMessageSent(Chat chat);

    void onMessageReceived(Chat chat);

    void onMessageIDChanged(String oldID, Chat chat);

    void onMessageSendingStarted(Chat chat);

    void onMessageSendingFailed(Chat chat);

    void onTypingStatusChanged(boolean isTyping);

    void onAutoOpenMessageReceived(Chat chat, Form form);
}
