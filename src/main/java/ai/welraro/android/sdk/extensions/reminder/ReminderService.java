/*
 * Background job that takes a reminder id, reloads that reminder from ReminderDao and asks
 * ReminderScheduler to schedule its next occurrence. It does nothing when no reminder exists for
 * the id. enqueueReminder is how ReminderCallService and TransientReminderReceiver hand work to
 * it.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class ReminderService extends JobIntentService {

    static void enqueueReminder(Context context, int reminderId) {
        Intent intent = new Intent();
        intent.putExtra("_id", reminderId);
        // JobIntentService needs one fixed job id per service class, and all work for this service
        // uses 1000.
        JobIntentService.enqueueWork(context, ReminderService.class, 1000, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // -1 when the extra is absent. The DAO lookup then decides whether anything happens.
        int reminderId = intent.getIntExtra("_id", -1);
        ReminderDao reminderDao = ReminderDao.getInstance();
        Reminder reminder = reminderDao.getReminderById(reminderId);
        if (reminder != null) {
            ReminderScheduler.scheduleNextReminder(this, reminder, reminderDao);
        }
    }
}
