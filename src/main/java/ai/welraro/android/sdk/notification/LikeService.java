/*
 * Sends a thumbs-up reply to the chat carried in the intent. It first makes sure the SDK is
 * initialized, then marks that business's chats read, sends an emoticon message built from the
 * chat and clears the business's notifications. Notification details from the extras then go to
 * analytics and the service stops. Its MessageListener callbacks stop the service when a send
 * succeeds or fails; the other callbacks do nothing.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.cache.ChatManager;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.MessageListener;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LikeService extends Service implements MessageListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing chat skips the reply, but the analytics call below still runs.
        ChatModel notificationChat = (ChatModel) intent.getParcelableExtra("intent_extra_chat");
        if(notificationChat != null) {
            // Initialization is tried only when the SDK is not yet initialized. When it fails, the
            // service stops without sending a reply or analytics.
            if(WelraroLib.isInitialized() || WelraroUtils.initWelraroSDK(this.getApplication())) {
                // Mark the business's chats as read
                ChatManager.getInstance().markBusinessChatsRead(notificationChat.getBusinessViaName());

                // Send a thumbs-up emoticon as the user's reply
                ChatModel chatModel = ChatModel.createForUserMsg("{emoticon}{thumbsup}",
                        ChatModel.ChatType.EMOTICON, notificationChat);
                // The reply's business id is also what the notification clearing below uses.
                ChatService.sendMessage(new Chat(chatModel));

                // Clear the business's notifications
                WelraroUtils.clearNotificationForBusiness(this, chatModel.getBusinessId());
            } else {
                // This early return skips AnalyticsManager.sendNotificationDetails.
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // Runs both after a reply and when no chat was passed.
        AnalyticsManager.sendNotificationDetails(intent.getExtras());
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onMessageSendingStarted(Chat chat) {
        // Do nothing
    }

    @Override
    public void onMessageSent(Chat chat) {
        stopSelf();
    }

    @Override
    public void onMessageSendingFailed(Chat chat) {
        stopSelf();
    }

    @Override
    public void onMessageReceived(Chat chat) {
        // Do nothing
    }

    @Override
    public void onDelete(Chat chat) {
        // Do nothing
    }

    @Override
    public void onRetry(Chat chat) {
        // Do nothing
    }

    @Override
    public void onAutoOpenMessageReceived(Chat chat, Form form) {
        // Do nothing
    }

    @Override
    public void onTypingStatusChanged(int businessId, boolean isOncall) {
        // Do nothing
    }
}
