package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.Form;

/**
 * Chat events that BusinessStatus passes on to open chat screens and services. Typing status
 * names the business it belongs to.
 */
public interface MessageListener {
    void onMessageSendingStarted(Chat chat);

    void onMessageSent(Chat chat);

    void onMessageSendingFailed(Chat chat);

    void onMessageReceived(Chat chat);

    void onDelete(Chat chat);

    void onRetry(Chat chat);

    void onAutoOpenMessageReceived(Chat chat, Form form);

    void onTypingStatusChanged(int businessId, boolean isTyping);
}
