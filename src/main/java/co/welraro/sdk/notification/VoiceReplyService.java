/*
 * Handles a reply entered in a notification's remote input by reading the "VOICE_REPLY" text and
 * the business id from the start intent, building a user chat for that business and sending it
 * through ChatService. The service registers itself as a chat listener before sending and stops
 * itself when the send succeeds or fails, or when a NullPointerException interrupts the work;
 * onDestroy removes the registration.
 */
package co.welraro.sdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import androidx.core.app.RemoteInput;

import co.welraro.sdk.arch.ChatListener;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.model.Form;

public class VoiceReplyService extends Service implements ChatListener {

    private static String TAG = "VoiceReplyServie";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the work runs only through onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                // A missing reply text throws here and stops the service below
                String message = remoteInput.getCharSequence("VOICE_REPLY").toString();
                if (message != null) {
                    // Zero is the default when the extra is absent, so a zero id skips sending
                    // entirely.
                    int businessId = intent.getIntExtra(BusinessTable.ID_DATABASE, 0);
                    if (businessId != 0) {
                        try {
                            Business business = BusinessTable.get(businessId);
                            Chat chat = new Chat(
                                    message,
                                    business,
                                    ChatTable.FROM_USER);
                            // Registered before sending so that onMessageSent or
                            // onMessageSendingFailed, which stop the service, can be delivered
                            // here.
                            ChatService.addChatListener(this, null);
                            ChatService.sendMessage(chat);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            stopSelf();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            stopSelf();
        }
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Left registered, it would keep ChatService holding a closed chat screen's business.
        ChatService.removeChatListener(this);
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(Chat chat) {

    }

    @Override
    public void onMessageSendingStarted(Chat chat) {

    }

    @Override
    public void onMessageSent(Chat chat) {
        // The reply has been delivered, so the service has nothing left to do.
        stopSelf();
    }

    @Override
    public void onMessageIDChanged(String localId, Chat chat) {

    }

    @Override
    public void onMessageSendingFailed(Chat chat) {
        // A failed send also ends the service; nothing here retries it.
        stopSelf();
    }

    @Override
    public void onTypingStatusChanged(boolean isTyping) {

    }

    @Override
    public void onRetry(Chat chat) {
    }

    @Override
    public void onDelete(Chat chat) {

    }

    @Override
    public void onAutoOpenMessageReceived(Chat chat, Form paymentForm) {

    }
}
