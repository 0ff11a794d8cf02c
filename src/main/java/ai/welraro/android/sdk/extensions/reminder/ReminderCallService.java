/*
 * Rings the device for a reminder "call". On start it loads the reminder by id in the background,
 * goes foreground with a ringing notification, then vibrates, plays the default ringtone as an
 * alarm and holds a screen wake lock while a countdown runs. Local broadcasts either stop the
 * ringing or mark the call snoozed. When the countdown ends it posts a missed-call notification,
 * tells the call activity to close and stops itself. onDestroy releases everything and, unless the
 * call was snoozed, enqueues ReminderService to schedule the next occurrence.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.Callable;

public class ReminderCallService extends Service {


    Reminder reminder;
    private Ringtone ringtone;
    PowerManager.WakeLock wakeLock;
    BroadcastReceiver powerButtonReceiver;
    private Vibrator vibrator;
    /**
     * Read from the "_id" extra of the start intent, or -1 when that extra is absent. onDestroy
     * uses it to reschedule the reminder.
     */
    private long reminderId;
    /**
     * Milliseconds left on the call countdown, refreshed once per second by the timer's onTick.
     */
    private long remainingMillis;
    /**
     * Set only by snoozeReceiver. When true, onDestroy skips enqueuing ReminderService.
     */
    private boolean snoozed;

    private CountDownTimer callTimer;

    /*
     * Receiver that stops the vibrator and the ringtone.
     */
    BroadcastReceiver stopRingingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRinging();
        }
    };

    /**
     * Only raises the snoozed flag; ringing and the countdown keep going until they are stopped
     * separately.
     */
    BroadcastReceiver snoozeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            snooze();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is driven only by start intents; any attempt to bind throws.
        throw new UnsupportedOperationException("This service is no longer bound to the calling activity");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both local receivers are unregistered in onDestroy, so each registration here must stay
        // paired with that unregistration.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(stopRingingReceiver, new IntentFilter(ReminderUtils.INTENT_ACTION_STOP_RINGING));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(snoozeReceiver, new IntentFilter(ReminderUtils.INTENT_ACTION_SET_CALL_SNOOZED));

        // Screen-off broadcasts go to PowerButtonReceiver for as long as the service lives; it is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        powerButtonReceiver = new PowerButtonReceiver();
        registerReceiver(powerButtonReceiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ringing and the countdown are stopped first, so neither outlives the service.
        stopRinging();
        cancelCallTimer();

        // A call that times out reaches here through stopSelf with snoozed still false, so it gets
        // rescheduled. A snoozed call skips this step.
        if (!snoozed) {
            LogUtils.logD("OfflineReminders", "Starting Service");
            ReminderService.enqueueReminder(this, (int) reminderId);
        }

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(stopRingingReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(snoozeReceiver);
        unregisterReceiver(powerButtonReceiver);

        // The lock can be null here if the reminder never finished loading or acquiring it threw a
        // SecurityException.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reminderId = intent.getIntExtra("_id", -1);
        loadReminder(reminderId);
        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted call is not restarted.
        return START_NOT_STICKY;
    }

    private void loadReminder(long id) {
        // The DAO lookup runs off the main thread through WelraroAsync. The listener's onResponse
        // hands the result to onReminderLoaded, which does everything else.
        WelraroAsync.get(new Callable<Reminder>() {

            @Override
            public Reminder call() throws Exception {
                return ReminderDao.getInstance().getReminderById(id);
            }
        }, new AsyncListener<Reminder>() {
            public void onReminderLoaded(Reminder reminder) {
                ReminderCallService.this.reminder = reminder;
                // startForeground waits until the reminder has loaded. When the service was
                // started with startForegroundService on Android O and above, this call has to
                // come soon after start.
                startForeground(ReminderUtils.NOTIFICATION_ID_CALL_RINGING, ReminderUtils.getCallRingingNotificationBuilder(getApplicationContext(), ReminderCallService.this.reminder).build());
                // Posts the same notification id again once the circular image has loaded, so the
                // foreground notification gains its large icon.
                ReminderUtils.showCallRingingNotificationBuilder(getApplicationContext(), ReminderCallService.this.reminder);
                startRinging();
            }


            @Override
            public void onResponse(Reminder reminder) {
                onReminderLoaded(reminder);
            }
        });

    }

    private void startRinging() {
        // Clearing the timer and any earlier vibration or ringtone first means a repeated call
        // never leaves two of either running.
        cancelCallTimer();
        stopRinging();
        startCallTimer();

        if (AndroidUtils.hasPermissionInManifest(getApplicationContext(), Manifest.permission.VIBRATE)) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // With repeat index 0 the device waits 400 ms, vibrates 200 ms and loops from the
                // start until vibrator.cancel() is called.
                long[] pattern = {400, 200};
                vibrator.vibrate(pattern, 0);
            }
        }

        try {
            Uri alert = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            if (alert != null) {
                ringtone = RingtoneManager.getRingtone(this, alert);
                if (ringtone != null) {
                    // API 21 and above routes the ringtone through alarm audio attributes; older
                    // versions set the alarm stream directly. Either way it follows the alarm
                    // volume.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
                    } else
                        ringtone.setStreamType(AudioManager.STREAM_ALARM);

                    ringtone.play();
                }
            } else {
                AnalyticUtils.logException(new WelraroException("Not able to find ringtone"));
            }

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on, ACQUIRE_CAUSES_WAKEUP turns it on when the lock
            // is acquired, and ON_AFTER_RELEASE keeps it lit briefly after release.
            int level = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
            // Any lock held from an earlier startRinging is released before it is replaced, so at
            // most one is held. The new lock has no timeout and is released in onDestroy.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = pm.newWakeLock(level, "myapp:WakeLock");
            wakeLock.acquire();
        } catch (SecurityException se) {
            // A SecurityException, for example from a missing wake-lock permission, is only
            // logged. Vibration and a ringtone that already started keep going.
            AnalyticUtils.logException(se);
        }
    }

    private void startCallTimer() {
        // getCallTimeout is in seconds. A timeout of 30 gives a 30,000 ms countdown that ticks
        // every 1,000 ms.
        callTimer = new CountDownTimer(reminder.getCallTimeout() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // The ringing notification is removed before the missed-call one is posted.
                NotificationManagerCompat.from(getApplicationContext()).cancel(ReminderUtils.NOTIFICATION_ID_CALL_RINGING);
                ReminderUtils.showMissedCallNotification(getApplicationContext(), reminder);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ReminderCallService.this).sendBroadcast(new Intent(ReminderUtils.INTENT_FILTER_KILL_REMINDER_CALL_ACTIVITY));
                // stopSelf leads to onDestroy, which stops the ringing and reschedules because
                // snoozed is still false.
                stopSelf();
            }
        };
        callTimer.start();
    }

    private void cancelCallTimer() {
        if (callTimer != null)
            callTimer.cancel();
    }

    public void snooze() {
        snoozed = true;
    }

    /**
     * Called by stopRingingReceiver, startRinging and onDestroy. Clearing both fields makes a
     * repeated call a no-op.
     */
    public void stopRinging() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        vibrator = null;

        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        ringtone = null;
    }
}
