/*
 * Alarm target for AlarmManagerScheduler. It starts the SDK if needed and loads the reminder named
 * by "_id". Once that reminder is due, it either starts ReminderCallService to ring, or, if the
 * phone is already in a call or ringing, shows a missed-call notification and enqueues
 * ReminderService to schedule the next occurrence. Alarms whose reminder time is still in the
 * future, and intents without an id, do nothing.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import java.util.Date;

public class TransientReminderReceiver extends BroadcastReceiver {

    private boolean isInCallOrRinging(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        // Only the telephony in-call and ringing modes count. Other audio modes, such as
        // in-communication, do not block the ringing call.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE;
    }

    public void processReminder(Context context, Intent intent) {
        int reminderId = intent.getIntExtra("_id", -1);
        if (reminderId != -1) {
            DataHelper.getBusiness("reminderschannel");
            ReminderDao reminderDao = ReminderDao.getInstance();
            Reminder reminder = reminderDao.getReminderById(reminderId);
            Date nextReminderTime = ReminderScheduler.parseDate(reminder.getNextReminderTime());
            // The stored next time must be at or before now. An alarm left over for a reminder
            // since moved later is ignored, and the alarm for the new time handles it.
            if (nextReminderTime.getTime() <= System.currentTimeMillis()) {
                if (isInCallOrRinging(context)) {
                    ReminderUtils.showMissedCallNotification(context, reminder);
                    // No call service runs in this branch, so its onDestroy cannot reschedule; the
                    // next occurrence is enqueued here instead.
                    ReminderService.enqueueReminder(context, reminderId);
                } else {
                    Intent serviceIntent = new Intent(context, ReminderCallService.class);
                    serviceIntent.putExtra("_id", reminderId);
                    // From Android O a background start must use startForegroundService.
                    // ReminderCallService then calls startForeground once the reminder has loaded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else
                        context.startService(serviceIntent);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WelraroLib.isInitialized()) {
            if (!WelraroUtils.initWelraroSDK((Application) context.getApplicationContext())) {
                // If init fails, the broadcast is dropped and this firing of the alarm produces no
                // call.
                return;
            }
        }
        processReminder(context, intent);
    }
}
