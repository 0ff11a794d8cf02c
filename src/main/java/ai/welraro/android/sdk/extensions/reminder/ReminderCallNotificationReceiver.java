/*
 * Handles both buttons of the incoming reminder-call notification. Every broadcast cancels
 * notification 101 and stops ReminderCallService. Accept then opens ReminderCallActivity with the
 * start-call action and the same "_id", while decline sends the local kill broadcast that the
 * activity turns into dismissCall.
 */
package ai.welraro.android.sdk.extensions.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Handles the accept and decline actions of the incoming reminder call notification.
 */
public class ReminderCallNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(101);

        context.stopService(new Intent(context, ReminderCallService.class));

        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase("intent_action_accept_call")) {
            Intent callIntent = new Intent(context, ReminderCallActivity.class);
            callIntent.setAction("intent_action_start_reminder_call");
            // A new-task flag is needed because the activity is started from a receiver context,
            // not from an activity.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing id passes through as -1, and the activity then finishes at once.
            callIntent.putExtra("_id", intent.getIntExtra("_id", -1));
            context.startActivity(callIntent);
        } else if (action != null && action.equalsIgnoreCase("intent_action_decline_call")) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_filter_kill_reminder_call_activity"));
        }
    }
}
