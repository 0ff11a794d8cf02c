/*
 * Reads and writes the local SQLite "reminders" table keyed by _id, and manages each reminder's
 * audio file in the app cache. Rows enter through saveRemindersFromCursor or saveReminder, which
 * updates a row and inserts one when none matched. deactivateReminder reuses that path to clear
 * the active flag. Lookups build Reminder objects directly from cursor rows. Audio comes from
 * BannerApi's download call over a plain client and is written to the per-reminder .wav path from
 * getAudioFilePath, which deleteAudioFile reuses.
 */
package ai.welraro.android.sdk.extensions.storage;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.api.BannerApi;
import ai.welraro.android.sdk.extensions.cache.DatabaseHelper;
import ai.welraro.android.sdk.extensions.cache.ReminderValuesMapper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ReminderDao {
  private static ReminderDao instance;

  private ReminderDao() {
  }

  public static ReminderDao getInstance() {
    if (instance == null) {
      instance = new ReminderDao();
    }
    return instance;
  }

  /**
   * Get active reminder by next_reminder_time, convert into reminder id then return
   *
   * @param dateTimeString time of the next reminder
   * @return reminder id, -1 if couldn't find the reminder
   */
  public int getReminderIdByTime(String dateTimeString) {
    int reminderId = -1;
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    // Both sides pass through SQLite Datetime(), so the same moment written in different accepted
    // formats still matches.
    Cursor cursor = db.query("reminders", new String[] {
        "_id", "type"
    }, "active = 1 AND " + "Datetime(next_reminder_time) = " + "Datetime(" + DatabaseUtils.sqlEscapeString(String.valueOf(dateTimeString)) + ")", null, null, null, null);

    if (cursor != null) {
      // If several active reminders share that time, the first row the cursor returns wins.
      if (cursor.moveToFirst()) {
        reminderId = cursor.getInt(cursor.getColumnIndex("_id"));
      }
      cursor.close();
    }
    return reminderId;
  }

  /**
   * Returns null when no row has that id.
   */
  public Reminder getReminderById(long reminderId) {
    Reminder reminder = null;
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    Cursor cursor = db.query("reminders", null, "_id = " + reminderId, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        reminder = new Reminder(cursor);
      }
      cursor.close();
    }
    return reminder;
  }

  /**
   * execute() blocks the calling thread until the response arrives. An unsuccessful response
   * yields null, and network failures propagate as IOException.
   */
  public File downloadAudio(Reminder reminder) throws IOException {
    BannerApi bannerService = ServiceFactory.createService(BannerApi.class, HttpClientFactory.createPlainClient());
    final Response<ResponseBody> response = bannerService.downloadFile(reminder.getAudioMessageUrl()).execute();
    if (ValidationUtils.isResponseSuccessful(response)) {
      File audioFile = writeAudioToDisk(WelraroLib.getAppContext(), reminder.getId(), response.body());
      return audioFile;
    }
    return null;
  }

  private File writeAudioToDisk(Context context, long reminderId, ResponseBody body) {
    return IOUtils.writeResponseBodyToDisk(getAudioFilePath(context, reminderId), body);
  }

  public File getAudioDirectory(Context c) {
    // The folder sits under the app's cache directory and is created on first use.
    String path = c.getCacheDir().getAbsolutePath() + "/" + "reminder_sounds";
    File directory = new File(path);
    if (!directory.exists()) {
      directory.mkdirs();
    }
    return directory;
  }

  public String getAudioFilePath(Context context, long reminderId) {
    // For example, reminder 7 maps to <cache>/reminder_sounds/audio_message_7.wav, and the
    // directory is created as a side effect.
    return getAudioDirectory(context) + "/audio_message_" + reminderId + ".wav";
  }

  public boolean deleteAudioFile(Context context, long reminderId) {
    File file = new File(getAudioFilePath(context, reminderId));
    // Returns false when the file is absent or cannot be removed.
    return file.delete();
  }

  public List<Reminder> getAllReminders() {
    // Passing true for both flags returns only reminders that are active and also have
    // will_receive_call set.
    return queryReminders(true, true);
  }

  public List<Reminder> getReminders(boolean active) {
    // Filters on active only when active is true, so false returns every reminder, active or not.
    return queryReminders(active, false);
  }

  /**
   * For example, (true, true) builds "active = 1 AND will_receive_call = 1", and (false, true)
   * builds "will_receive_call = 1". (false, false) leaves where null, so all rows return.
   */
  List<Reminder> queryReminders(boolean active, boolean willReceiveCall) {
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    String where = null;
    if (active) {
      where = "active = 1";
    }
    if (willReceiveCall) {
      if (where == null) {
        where = "";
      } else {
        where += " AND ";
      }
      where += "will_receive_call = 1";
    }
    Cursor cursor = db.query("reminders", null, where, null, null, null, null);
    List<Reminder> reminders = new ArrayList<>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        Reminder reminder = new Reminder(cursor);
        reminders.add(reminder);
      }
      cursor.close();
    }
    return reminders;
  }

  /**
   * Upserts by _id inside its own transaction: it updates first and inserts only when no row
   * changed.
   */
  public void saveReminder(ContentValues reminderValue, long reminderId) {
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    db.beginTransaction();
    try {
      int update = db.update("reminders", reminderValue, "_id = " + reminderId, null);
      if (update < 1) {
        // On the insert path, the caller's ContentValues gains the _id entry.
        reminderValue.put("_id", reminderId);
        db.insertOrThrow("reminders", null, reminderValue);
      }
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      AnalyticUtils.logException(e);
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Wraps the per-row saves in one outer transaction and closes the cursor before committing. Rows
   * are parsed with the same Reminder(cursor) constructor the queries use.
   */
  public void saveRemindersFromCursor(Cursor cursor) {
    DatabaseHelper.beginTransaction();
    while (cursor.moveToNext()) {
      Reminder reminder = new Reminder(cursor);
      ContentValues contentValues = ReminderValuesMapper.toContentValues(reminder);
      saveReminder(contentValues, reminder.getId());
    }
    cursor.close();
    DatabaseHelper.commitTransaction();
  }

  /**
   * Sends only the active column, so an existing row keeps its other fields. With no matching row,
   * it attempts an insert holding just _id and active = false.
   */
  public void deactivateReminder(long reminderId) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("active", false);
    saveReminder(contentValues, reminderId);
  }
}
