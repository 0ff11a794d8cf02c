/*
 * Option interface extending ApiOptions that groups the storage and feature calls an extension
 * module supplies: creating, dropping and clearing the database, inbox updates from Business
 * objects or cursors, read and unread marking, banner and address sync, reminder storage and
 * cancellation, address screens and dialogs, logout, and handling silent actions from a Gson
 * array. Only the contract is declared here, so threading, return values and failure behaviour are
 * set by each implementing class.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

@Keep
public interface ExtensionApi extends ApiOptions {
    void dropAllDatabaseTables();

    void insertOrUpdateInbox(Business business);

    void initDatabase(Context appContext);

    void markUnreadCountToZeroForBusiness(String appearIn);

    void markAllChatsOlderThanOneHourAsRead();

    void clearChatDataFromInbox(String appearIn);

    void clearAllDatabaseTables();

    boolean isNull();

    void insertOrUpdateInbox(Cursor chatsCursor);

    void syncBanners();

    void clearBannersCache();

    void logout(Context appContext);

    void performOfflineReminderSync();

    int getSavedAddressCount();

    void syncAddresses();

    void launchSaveAddressActivity(Activity activity, Integer addressId);

    void displayAddressListDialog(int resourceId, String appearIn, androidx.fragment.app.FragmentManager fragmentManager, String fragmentTag);

    Class getBannerModelClass();

    void launchTransientReminderReceiver(Context context, Intent intent);

    void insertOrUpdateReminder(Cursor reminderCursor);

    void updateAfterChatInsert(Chat lastSavedFreshChatModelFromDb, Context applicationContext);

    int updateAfterChatDelete(long lastNonActionableChatId);

    void handleNonUISilentActions(Gson gson, JsonArray silentActionsJsonArray);

    void cancelReminder(Context applicationContext);
}
