/*
 * Static helpers for the reminder feature. They apply server "NON_UI_REMINDERS" silent actions to
 * the local reminder table and alarms, sync the active reminder actions from the server, build the
 * ringing and missed-call notifications, and compute a reminder's next occurrence. A sync runs
 * performOfflineReminderSync, then saveOfflineReminders, then handleNonUISilentActions. That last
 * step saves rows through ReminderDao, sets or cancels alarms through the scheduler from
 * ReminderScheduler, and then broadcasts that the reminder table changed. Notifications are posted
 * through setImageAndShowNotification, which first loads a circular image. The package-private
 * constants are shared with the call service, receiver and activity.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.data.api.hsl.SilentAction;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.extensions.ColorResources;
import ai.welraro.android.sdk.extensions.DimenResources;
import ai.welraro.android.sdk.extensions.DrawableResources;
import ai.welraro.android.sdk.extensions.StringResources;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.api.BannerApi;
import ai.welraro.android.sdk.extensions.cache.ReminderValuesMapper;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ImageTransform;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

@Keep
public class ReminderUtils {

    /**
     * Fixed ids mean at most one missed-call and one ringing notification are shown at a time; a
     * newer one replaces the older.
     */
    static final int NOTIFICATION_ID_MISSED_CALL = 100;
    static final int NOTIFICATION_ID_CALL_RINGING = 101;

    static final String INTENT_ACTION_START_REMINDER_CALL = "intent_action_start_reminder_call";
    static final String INTENT_ACTION_ACCEPT_CALL = "intent_action_accept_call";
    static final String INTENT_ACTION_DECLINE_CALL = "intent_action_decline_call";
    static final String INTENT_ACTION_STOP_RINGING = "intent_action_stop_ringing";
    static final String INTENT_ACTION_SET_CALL_SNOOZED = "intent_action_set_call_snoozed";
    static final String INTENT_FILTER_KILL_REMINDER_CALL_ACTIVITY = "intent_filter_kill_reminder_call_activity";

    /**
     * Distinct request codes keep the three PendingIntents from being treated as one. With
     * FLAG_UPDATE_CURRENT, building them for a later reminder replaces the extras of the earlier
     * ones.
     */
    private static final int REQUEST_CODE_INTENT_ACCEPT_CALL = 1;
    private static final int REQUEST_CODE_INTENT_DECLINE_CALL = 2;
    private static final int REQUEST_CODE_INTENT_REMINDER_ACTIVITY = 3;

    /**
     * Cancels the alarm of every stored reminder returned by getAllReminders. It leaves the table
     * itself unchanged.
     */
    public static void cancelReminder(Context context) {
        AlarmSchedulerApi scheduler = ReminderScheduler.createAlarmScheduler();
        List<Reminder> reminders = ReminderDao.getInstance().getAllReminders();
        for (Reminder reminder : reminders) {
            scheduler.cancel(context, (int) reminder.getId());
        }
    }

    /**
     * Failures are logged and never thrown, so the reminder stays saved and scheduled even without
     * its audio file.
     */
    private static void downloadAudioFile(Reminder reminder, ReminderDao reminderDao) {
        if (TextUtils.isEmpty(reminder.getAudioMessageUrl())) {
            LogUtils.logD("OfflineReminders", "Reminder Audio URL is either null or empty. Skipping download");
            return;
        }

        try {
            File audioFilePath = reminderDao.downloadAudio(reminder);
            if (audioFilePath == null) {
                LogUtils.logD("OfflineReminders", "Downloading audio file failed");
            }
        } catch (IOException e) {
            LogUtils.logD("OfflineReminders", e.getMessage());
            AnalyticUtils.logException(e);
        }
    }

    public static List<Reminder> getAllActiveReminders() {
        return ReminderDao.getInstance().getReminders(true);
    }

    static NotificationCompat.Builder getCallRingingNotificationBuilder(Context context, Reminder reminder) {
        int id = (int) reminder.getId();

        Intent intent = new Intent(context, ReminderCallActivity.class);
        intent.putExtra("_id", id);
        // This one PendingIntent is both the tap target and the full-screen intent, and both open
        // ReminderCallActivity with the reminder id.
        PendingIntent fullScreenIntent = PendingIntent.getActivity(context, REQUEST_CODE_INTENT_REMINDER_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent acceptCallIntent = new Intent(context, ReminderCallNotificationReceiver.class);
        acceptCallIntent.setAction(INTENT_ACTION_ACCEPT_CALL);
        acceptCallIntent.putExtra("_id", id);
        PendingIntent acceptCallPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_INTENT_ACCEPT_CALL, acceptCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Unlike the accept intent, the decline intent carries no "_id" extra.
        Intent declineCallIntent = new Intent(context, ReminderCallNotificationReceiver.class);
        declineCallIntent.setAction(INTENT_ACTION_DECLINE_CALL);
        PendingIntent declineCallPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_INTENT_DECLINE_CALL, declineCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The caller-name string resource is used as a format pattern and filled with the app's
        // name.
        String callerName = String.format(context.getString(StringResources.welraro_caller_name), AndroidUtils.getAppName());

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, context.getString(StringResources.welraro_notification_channel_id));
        // Ongoing keeps the user from swiping the ringing notification away while the call is
        // active.
        notificationCompatBuilder.setOngoing(true);
        notificationCompatBuilder.setAutoCancel(true);
        notificationCompatBuilder.setContentTitle((CharSequence) callerName);
        notificationCompatBuilder.setColor(context.getResources().getColor(ColorResources.welraro_color_primary));
        notificationCompatBuilder.setContentText((CharSequence) reminder.getDisplayTitle());
        notificationCompatBuilder.setContentIntent(fullScreenIntent);
        notificationCompatBuilder.setCategory("call");
        notificationCompatBuilder.addAction(DrawableResources.ic_call_decline, context.getString(StringResources.welraro_decline_call), declineCallPendingIntent);
        notificationCompatBuilder.addAction(DrawableResources.ic_call_accept, context.getString(StringResources.welraro_accept_call), acceptCallPendingIntent);
        // Passing true marks the full-screen intent as high priority, so the system may launch the
        // call activity directly instead of only posting the notification.
        notificationCompatBuilder.setFullScreenIntent(fullScreenIntent, true);
        notificationCompatBuilder.setSmallIcon(DrawableResources.welraro_ic_call);
        return notificationCompatBuilder;
    }

    /**
     * Returns the next occurrence of a recurring reminder, formatted with the SDK's yyyyMMddTHHmmss date format.
     * If the reminder is not recurring or has no upcoming occurrence then this returns null.
     *
     * @param reminder Reminder object for which you want to get the next occurrence
     * @return next occurrence of reminder
     */
    public static String getNextOccurrenceOfReminder(Reminder reminder) {
        String nextOccurrenceOfReminder = null;
        if (reminder.isRecurring()) {
            Calendar currentDate = new GregorianCalendar();
            SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
            String currentDateString = sdf.format(currentDate.getTime());
            // The current time, formatted with the same pattern, is the starting point handed to
            // calculateNextExecution along with the end time and cron pattern. When that returns
            // null, the method returns null.
            Calendar nextExecution = ReminderScheduler.calculateNextExecution(currentDateString, reminder.getEndTime(),
                    reminder.getCronPattern(), reminder.isDailyRecurring(), false);
            if (nextExecution != null) {
                nextOccurrenceOfReminder = sdf.format(nextExecution.getTime());
            }
        }
        return nextOccurrenceOfReminder;
    }

    /*
     * Handles NON_UI_REMINDERS silent actions: SET schedules a reminder, CANCEL removes the listed reminders.
     */
    public static void handleNonUISilentActions(Gson gson, JsonArray data) {
        // Set by every NON_UI_REMINDERS entry, including rejected SET entries and unknown actions.
        // After the loop, one broadcast goes out if any such entry was seen; other action types
        // leave it false.
        boolean remindersTableChanged = false;
        for (int i = 0; i < data.size(); i++) {
            SilentAction silentAction = gson.fromJson(data.get(i), SilentAction.class);
            String type = silentAction.getType();
            if ("NON_UI_REMINDERS".equals(type)) {
                JsonObject action = silentAction.getData();
                String actionName = (action.get(NonUIReminder.ACTION)).getAsString();
                // The scheduler, context and DAO are fetched again for each matching entry.
                AlarmSchedulerApi alarmScheduler = ReminderScheduler.createAlarmScheduler();
                Context context = WelraroLib.getAppContext();
                ReminderDao reminderDao = ReminderDao.getInstance();
                switch (actionName) {
                    case NonUIReminder.Action.SET:
                        long timeBeforeSetReminder = System.currentTimeMillis();
                        String firstOccurrenceTime = action.get(NonUIReminder.FIRST_OCCURRENCE_TIME).getAsString();
                        Date date = ReminderScheduler.parseDate(firstOccurrenceTime);
                        // Only a first occurrence that parses and lies in the future is stored.
                        // Otherwise the entry is only logged, though it still counts as a table
                        // change.
                        if (date != null && date.getTime() > System.currentTimeMillis()) {
                            // The reminder is read from the same JSON object that holds the action
                            // fields.
                            Reminder reminder = AppConfig.getInstance().getGson().fromJson(action, Reminder.class);
                            int reminderId = (int) reminder.getId();
                            // The base start time keeps the server's first occurrence, while the
                            // next reminder time below may differ from it.
                            reminder.setBaseStartTime(firstOccurrenceTime);
                            SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            LogUtils.logD("OfflineReminders", "Trying to set Reminder for id: " + reminderId);
                            // calendar is replaced by what resolveFreeSlot returns. That returned
                            // time, not the raw first occurrence, is what gets stored and
                            // scheduled.
                            calendar = ReminderScheduler.resolveFreeSlot(reminderDao, sdf, calendar);
                            String nextTime = sdf.format(calendar.getTime());
                            LogUtils.logD("OfflineReminders", "Reminder is set for id: " + reminderId);
                            LogUtils.logD("OfflineReminders", "Reminder is set on time: " + nextTime);
                            reminder.setNextReminderTime(nextTime);
                            ContentValues contentValues = ReminderValuesMapper.toContentValues(reminder);
                            // The row is saved before the alarm is set, so
                            // TransientReminderReceiver can find it by id when the alarm fires.
                            reminderDao.saveReminder(contentValues, reminder.getId());
                            // Only reminders that receive a call get an alarm and an audio
                            // download. The display image is prefetched for every stored reminder.
                            if (reminder.willReceiveCall()) {
                                alarmScheduler.schedule(context, calendar.getTimeInMillis(), reminderId);
                                downloadAudioFile(reminder, reminderDao);
                            }
                            ImageLoader.downloadOnly(WelraroLib.getAppContext(), reminder.getDisplayImageUrl());
                            if (WelraroLib.isDebugEnabled()) {
                                long total_time_to_set_reminder = System.currentTimeMillis() - timeBeforeSetReminder;
                                Log.d("OfflineReminders", "Total time to set reminder: " + total_time_to_set_reminder + " milliseconds");
                            }
                        } else {
                            LogUtils.logD("OfflineReminders", "Either something wrong with first_occurrence_time OR Reminder time is in past. Please don't do that");
                        }
                        remindersTableChanged = true;
                        break;
                    case NonUIReminder.Action.CANCEL:
                        // id_list is a comma-separated string: "12, 15" gives ids 12 and 15 after
                        // trimming. A non-numeric part throws NumberFormatException, which stops
                        // the remaining entries and the final broadcast.
                        String idsString = action.get(NonUIReminder.ID_LIST).getAsString();
                        for (String s : idsString.split(",")) {
                            int id = Integer.parseInt(s.trim());
                            // For each id the alarm is cancelled, the row is deactivated rather
                            // than deleted, and its audio file is removed.
                            alarmScheduler.cancel(context, id);
                            reminderDao.deactivateReminder(id);
                            reminderDao.deleteAudioFile(WelraroLib.getAppContext(), id);
                            LogUtils.logD("OfflineReminders", "Reminder canceled for id: " + id);
                        }
                        remindersTableChanged = true;
                        break;
                    default:
                        remindersTableChanged = true;
                }
            }
        }
        if (remindersTableChanged) {
            sendRemindersTableChangedBroadcast();
        }
    }

    public static void performOfflineReminderSync() {
        // Runs on WelraroAsync with a null listener, so the call's return value and outcome are
        // not reported to anyone.
        WelraroAsync.get(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // execute() blocks, which is fine here because this runs inside the background
                // callable.
                Response<JsonObject> response = ServiceFactory.createService(BannerApi.class).getActiveReminderActions().execute();
                if (ValidationUtils.isResponseSuccessful(response)) {
                    JsonObject responseJson = response.body();
                    // Actions are applied only when the body has "status" true. The "synced once"
                    // preference, though, is set after any successful HTTP response, even when
                    // status is false or missing.
                    if (responseJson.has("status") && responseJson.get("status").getAsBoolean()) {
                        saveOfflineReminders(responseJson);
                    }
                    PrefUtils.setSyncedOfflineReminderOnce(WelraroLib.getAppContext());
                }
                return null;
            }
        }, null);
    }

    private static void saveOfflineReminders(JsonObject responseJson) {
        // The "data" array is handled exactly like pushed silent actions, so it must hold
        // SilentAction objects of type NON_UI_REMINDERS.
        JsonArray dataArray = responseJson.getAsJsonArray("data");
        Gson gson = AppConfig.getInstance().getGson();
        handleNonUISilentActions(gson, dataArray);
    }

    public static void sendRemindersTableChangedBroadcast() {
        Intent intent = new Intent("ai.welraro.android.sdk.reminder.REMINDER_TABLE_CHANGED");
        // setPackage limits the intent to this app; LocalBroadcastManager already delivers only
        // in-process.
        intent.setPackage(WelraroLib.getAppContext().getPackageName());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(WelraroLib.getAppContext()).sendBroadcast(intent);
    }

    /**
     * The image is circle-cropped to a 64dp square. The notification is posted on both success and
     * error, so a failed image load still shows it, just without a large icon.
     */
    private static void setImageAndShowNotification(final Context context, final int notificationId, final NotificationCompat.Builder builder, String imageUrl) {
        int size = context.getResources().getDimensionPixelSize(DimenResources.dp64);
        ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
        requestBuilder.setTransformations(ImageTransform.circle());
        requestBuilder.setOverrideSize(size, size);
        requestBuilder.setTag(imageUrl);

        ImageLoader.getBitmap(context, requestBuilder.build(), new AsyncListener<Bitmap>() {
            @Override
            public void onResponse(@Nullable final Bitmap bitmap) {
                // On success the bitmap may be null, in which case the notification has no large
                // icon.
                builder.setLargeIcon(bitmap);
                NotificationManagerCompat.from(context).notify(notificationId, builder.build());
            }

            @Override
            public void onError(WelraroException exception) {
                super.onError(exception);
                NotificationManagerCompat.from(context).notify(notificationId, builder.build());
            }
        });
    }

    static void showCallRingingNotificationBuilder(Context context, Reminder reminder) {
        NotificationCompat.Builder builder = getCallRingingNotificationBuilder(context, reminder);
        // Posts under the ringing id, replacing the foreground notification started by
        // ReminderCallService with the same content plus the image.
        setImageAndShowNotification(context, NOTIFICATION_ID_CALL_RINGING, builder, reminder.getDisplayImageUrl());
    }

    static void showMissedCallNotification(Context context, Reminder reminder) {
        // The business found by the reminder's via-name gives an id used both as an intent extra
        // and as the PendingIntent request code, so each business gets its own PendingIntent.
        int businessId = DataHelper.getBusiness(reminder.getBusinessViaName()).getId();
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        Class clazz = WelraroLib.getMessagingActivityClass();
        // CLEAR_TOP with SINGLE_TOP reuses an existing messaging activity instance instead of
        // stacking a new one.
        Intent intent = new Intent(context, clazz).putExtra("intent_extra_key_business_id", businessId)
                .putExtra("intent_extra_source", "Notification").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Adding the parent stack means Back from the messaging screen follows its declared parent
        // activities.
        taskStackBuilder.addParentStack(new ComponentName(context, clazz));
        taskStackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(businessId, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(StringResources.welraro_notification_channel_id));
        builder.setAutoCancel(true);
        builder.setContentTitle((CharSequence) context.getString(StringResources.welraro_missed_call));
        builder.setColor(context.getResources().getColor(ColorResources.welraro_miss_call_notification_small_icon_color));
        builder.setContentText((CharSequence) reminder.getDisplayTitle());
        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(DrawableResources.ic_miss_call);
        setImageAndShowNotification(context, NOTIFICATION_ID_MISSED_CALL, builder, reminder.getDisplayImageUrl());
    }

    /**
     * JSON keys read from the data object of a NON_UI_REMINDERS silent action, plus the action
     * names it accepts.
     */
    private static class NonUIReminder {
        private static final String ACTION = "action";
        private static final String FIRST_OCCURRENCE_TIME = "first_occurrence_time";
        private static final String ID_LIST = "id_list";


        private static class Action {
            static final String SET = "SET";
            static final String CANCEL = "CANCEL";
        }
    }
}
