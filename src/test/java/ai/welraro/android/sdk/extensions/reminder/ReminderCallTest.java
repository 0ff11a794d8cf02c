package ai.welraro.android.sdk.extensions.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Date;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import co.welraro.SignedUpUser;
import co.welraro.TestBackend;
import co.welraro.view.activity.LaunchActivity;

/** Job 16: a reminder from the server's sync rings at its time and, after a reboot, is set for its next cron time. */
@RunWith(RobolectricTestRunner.class)
public class ReminderCallTest {

    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void syncedReminderRingsAndIsRescheduledAfterReboot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9876500016");
        // The app comes to the foreground: the user update syncs the active reminders once.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(TestBackend.idleUntil(() -> ReminderDao.getInstance().getReminderById(501) != null, 10000));
        Reminder reminder = ReminderDao.getInstance().getReminderById(501);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ReminderScheduler.parseDate(reminder.getNextReminderTime()).getTime(), alarm.triggerAtTime);

        // The hour passes (its time is now) and the alarm goes off: the receiver starts the ringing
        // service, which posts the call notification.
        ContentValues due = new ContentValues();
        due.put("next_reminder_time", WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf().format(new Date()));
        ReminderDao.getInstance().saveReminder(due, 501);
        new TransientReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent ring = shadowOf(app).getNextStartedService();
        while (!ring.getComponent().getClassName().equals(ReminderCallService.class.getName())) {
            ring = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(ReminderCallService.class, ring).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        assertTrue(TestBackend.idleUntil(() -> notifications.getNotification(ReminderUtils.NOTIFICATION_ID_CALL_RINGING) != null, 5000));

        // After a reboot the alarm is set again.
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Calendar next = Calendar.getInstance();
        next.setTime(ReminderScheduler.parseDate(ReminderDao.getInstance().getReminderById(501).getNextReminderTime()));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
