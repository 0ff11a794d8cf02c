/*
 * Handles the thumbs-up notification action. It builds a chat from the user with the fixed
 * thumbs-up emoticon text, addressed to the business named by the intent's id, passes it to
 * ChatService.sendMessage, logs a KPI analytics event and clears that business's notification.
 * Push extras are forwarded to analytics whether or not an id was present, and the service stops
 * itself right after. Of the ChatListener callbacks, one logs a failed attempt and stops the
 * service, one only stops it, and the rest do nothing.
 */
package co.welraro.sdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.ChatListener;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.model.Form;

/**
 * {@link Service} used to send thumbs up message from the notification liking action
 *
 */
public class LikeService extends Service implements ChatListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A value of -1 marks a missing id. In that case nothing is sent and only the notification
        // extras are reported to analytics.
        int businessId = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);
        if (businessId != -1) {
            Business business = BusinessTable.get(businessId);
            Chat thumbsup = new Chat("{emoticon}{thumbsup}", business, ChatTable.FROM_USER);
            ChatService.sendMessage(thumbsup);
            // This event records the attempt with Success set to true. The sending-failed callback
            // below logs the same event name with Success set to false.
            Analytics.log("Thumbs_Up_Sending_Attempted")
                     .addPair("Source", "Notification")
                     .addPair("Channel_Name", thumbsup.BUSINESS.getName())
                     .addPair("Success", true)
                     .isKpi().send();
            Notifications.clear(this, businessId);
        }

        Analytics.sendNotificationExtras(intent.getExtras());
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onMessageSent(Chat chat) {
        stopSelf();
    }

    @Override
    public void onMessageSendingFailed(Chat chat) {
        Analytics.log("Thumbs_Up_Sending_Attempted")
                 .addPair("Source", "Notification")
                 .addPair("Channel_Name", chat.BUSINESS.getName())
                 .addPair("Success", false)
                 .isKpi().send();

        stopSelf();
    }

    @Override
    public void onMessageSendingStarted(Chat chat) {

    }

    @Override
    public void onMessageIDChanged(String oldMessageId, Chat chat) {

    }

    @Override
    public void onMessageReceived(Chat chat) {

    }

    @Override
    public void onTypingStatusChanged(boolean show) {}

    @Override
    public void onRetry(Chat chat) {

    }

    @Override
    public void onDelete(Chat chat) {

    }

    @Override
    public void onAutoOpenMessageReceived(Chat chat, Form form) {}

}
