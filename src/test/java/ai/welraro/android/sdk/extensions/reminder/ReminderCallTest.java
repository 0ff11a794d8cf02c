/*
 * Runs the reminder call flow from end to end against TestBackend. ring signs a user up, lets the
 * foreground sync store reminder 501 and set its alarm, makes the reminder due now and delivers
 * the alarm's intent, so ReminderCallService starts and posts the ringing notification. Each test
 * then takes one path from there: rescheduling after a reboot, accepting the call, snoozing and
 * declining, or leaving it unanswered. Every test signs up with its own phone number, and the
 * backend is started before and stopped after each test.
 */
package ai.welraro.android.sdk.extensions.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import co.welraro.SignedUpUser;
import co.welraro.TestBackend;
import co.welraro.view.activity.LaunchActivity;

/** A reminder from the server's sync rings at its time and, after a reboot, is set for its next cron time. */
@RunWith(RobolectricTestRunner.class)
public class ReminderCallTest {

    @Before
    public void startBackend() throws Exception {
        // Each test gets a backend run of its own, started before anything in the test signs up or
        // syncs.
        TestBackend.start();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** The reminder's alarm (the MQTT client sets alarms too) as set through a context, or null. */
    private static ShadowAlarmManager.ScheduledAlarm reminderAlarm(Context context) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // An intent without the extra reads as 0, so only the intent for reminder 501 matches.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("_id", 0) == 501) {
                return alarm;
            }
        }
        return null;
    }

    /** Signs up; the sync stores reminder 501, its hour comes and its alarm goes off: the service rings. */
    private static ServiceController<ReminderCallService> ring(Application app, String phone) throws Exception {
        SignedUpUser.signUp(app, phone);
        // The user had left the app; back in the foreground the user update syncs the active reminders once.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Gives the sync up to 10 s to store the reminder and set its alarm.
        assertTrue(TestBackend.idleUntil(() -> reminderAlarm(app) != null, 10000));
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(app);
        Reminder reminder = ReminderDao.getInstance().getReminderById(501);
        // The alarm must be set for exactly the stored next time, to the millisecond.
        assertEquals(ReminderScheduler.parseDate(reminder.getNextReminderTime()).getTime(), alarm.triggerAtTime);
        // The alarm is cancelled and its saved intent is delivered by hand below, once the
        // reminder has been made due.
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);

        ContentValues due = new ContentValues();
        // Uses the cache's formatter, the one whose output ReminderScheduler.parseDate reads back,
        // so the stored time is now and the reminder counts as due.
        due.put("next_reminder_time", WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf().format(new Date()));
        ReminderDao.getInstance().saveReminder(due, 501);
        new TransientReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Services started during sign-up come earlier in the queue, so entries are taken until
        // the call service's intent turns up. If the queue runs out, getNextStartedService gives
        // null and the test fails at getComponent.
        Intent ring = shadowOf(app).getNextStartedService();
        while (!ring.getComponent().getClassName().equals(ReminderCallService.class.getName())) {
            ring = shadowOf(app).getNextStartedService();
        }
        // No flags and start id 1, as for a first start of the service.
        ServiceController<ReminderCallService> service = Robolectric.buildService(ReminderCallService.class, ring).create().startCommand(0, 1);
        // The call is ringing once its notification is posted; this waits up to 5 s for it.
        assertTrue(TestBackend.idleUntil(() -> ringing(app) != null, 5000));
        return service;
    }

    private static Notification ringing(Application app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ReminderUtils.NOTIFICATION_ID_CALL_RINGING);
    }

    @Test
    public void syncedReminderRingsAndIsRescheduledAfterReboot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ring(app, "9876500016");
        // After a reboot the alarm is set again.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Calendar next = Calendar.getInstance();
        next.setTime(ReminderScheduler.parseDate(ReminderDao.getInstance().getReminderById(501).getNextReminderTime()));
        // The reminder's next cron time from the backend falls in the 9 o'clock hour.
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
        // The boot receiver sets the alarm for exactly that next time.
        assertEquals(next.getTimeInMillis(), reminderAlarm(app).triggerAtTime);
    }

    @Test
    public void acceptedCallPlaysTheReminderAndEndsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every data source reports a 3000 ms duration, so the reminder's audio ends 3 s after it
        // starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ring(app, "9876500161");
        // Accept on the ringing notification: the call screen opens with the call started.
        new ReminderCallNotificationReceiver().onReceive(app, shadowOf(ringing(app).actions[1].actionIntent).getSavedIntent());
        // Accepting removes the ringing notification and stops the ringing service.
        assertNull(ringing(app));
        assertEquals(ReminderCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The activity built from the next started intent is the call screen that the accept
        // opened.
        ReminderCallActivity call = Robolectric.buildActivity(ReminderCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Drink water", ((TextView) call.findViewById(R.id.display_text)).getText().toString());
        // After 2 s the audio is playing; 2 s more brings the total to 4 s, past the 3 s clip, so
        // the call screen must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(call.mediaPlayer.isPlaying());
        // The reminder's audio (the default sound, 3 s here) ends the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(call.isFinishing());
    }

    private static void swipeUp(View button) {
        // A press at (0, 0) followed by a release at y -1000 in the same instant reads as a fast
        // upward swipe of 1000 px.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, -1000, 0));
    }

    @Test
    public void snoozedCallIsSetForLaterAndADeclinedOneCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ReminderCallService> service = ring(app, "9876500162");
        // The ringing screen's intro animation loops: frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        Notification ringing = ringing(app);
        ReminderCallActivity call = Robolectric.buildActivity(ReminderCallActivity.class, shadowOf(ringing.contentIntent).getSavedIntent()).setup().get();
        // Lets the screen's intro run before the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Swiping the options button up offers the snooze times.
        swipeUp(call.callOptionsButton);
        // Gives the options list 100 ms to appear and lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView options = call.findViewById(R.id.options_list);
        TextView first = (TextView) options.getChildAt(0);
        assertEquals("Call me after 5 minutes", first.getText().toString());
        // Taken just before the tap, so next minus now measures the snooze: 300 s, within 2 s.
        long now = System.currentTimeMillis();
        first.performClick();
        assertTrue(TestBackend.idleForUntil(call::isFinishing));
        long next = ReminderScheduler.parseDate(ReminderDao.getInstance().getReminderById(501).getNextReminderTime()).getTime();
        assertEquals(5 * 60, (next - now) / 1000, 2);
        // Compared in whole seconds. The alarm is looked up through the activity's context, which
        // the snooze used to set it.
        assertEquals(next / 1000, reminderAlarm(call).triggerAtTime / 1000);
        // A snoozed call queues no job for its next time.
        service.destroy();
        // Job id 1000 is the job that sets the next time; it must not be queued after a snooze.
        assertNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(1000));

        // Decline on the notification closes the call screen.
        call = Robolectric.buildActivity(ReminderCallActivity.class, shadowOf(ringing.contentIntent).getSavedIntent()).setup().get();
        new ReminderCallNotificationReceiver().onReceive(app, shadowOf(ringing.actions[0].actionIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(call.isFinishing());
    }

    @Test
    public void powerButtonSilencesTheRingAndAnUnansweredCallIsMissedAndSetForItsNextTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ReminderCallService> service = ring(app, "9876500163");
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        // The ringing call vibrates; the screen-off broadcast must cancel that.
        assertTrue(vibrator.isVibrating());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vibrator.isCancelled());

        // Nobody answers within the call's 30 s: a missed call that opens the reminder's chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertTrue(TestBackend.idleUntil(() -> notifications.getNotification(ReminderUtils.NOTIFICATION_ID_MISSED_CALL) != null, 5000));
        assertNull(ringing(app));
        Intent chat = shadowOf(notifications.getNotification(ReminderUtils.NOTIFICATION_ID_MISSED_CALL).contentIntent).getSavedIntent();
        // The missed-call notification opens the chat of business 1, the business the reminder
        // belongs to.
        assertEquals(1, chat.getIntExtra("intent_extra_key_business_id", 0));
        // The service stopped itself once the call was missed.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The ended call queues the job that sets the next time.
        service.destroy();
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(1000));
        // Runs the queued job's work by hand with the reminder's id; the next time must again fall
        // at hour 9, with the alarm set for exactly that time.
        Robolectric.buildService(ReminderService.class).create().get().onHandleWork(new Intent().putExtra("_id", 501));
        Calendar next = Calendar.getInstance();
        next.setTime(ReminderScheduler.parseDate(ReminderDao.getInstance().getReminderById(501).getNextReminderTime()));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(next.getTimeInMillis(), reminderAlarm(app).triggerAtTime);
    }
}
