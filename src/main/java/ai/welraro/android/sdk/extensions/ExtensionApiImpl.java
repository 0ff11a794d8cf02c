/*
 * Implements ExtensionApi by passing each call on to the extension's inbox, reminder, address,
 * banner and database helpers, adding almost no logic of its own. Inbox calls go through one
 * InboxDao reference fetched in the constructor, while the other calls reach static methods or
 * getInstance() singletons at call time. logout is the only method that chains several steps, and
 * the instance keeps no other state.
 */
package ai.welraro.android.sdk.extensions;

import ai.welraro.android.sdk.ExtensionApi;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.extensions.address.AddressHelper;
import ai.welraro.android.sdk.extensions.address.LocationBlocker;
import ai.welraro.android.sdk.extensions.address.SaveAddressActivity;
import ai.welraro.android.sdk.extensions.address.SavedAddressDialog;
import ai.welraro.android.sdk.extensions.banner.BannerFetcher;
import ai.welraro.android.sdk.extensions.banner.BannerRepository;
import ai.welraro.android.sdk.extensions.banner.BannerSync;
import ai.welraro.android.sdk.extensions.data.models.BannerModel;
import ai.welraro.android.sdk.extensions.storage.InboxDao;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.extensions.cache.DatabaseHelper;
import ai.welraro.android.sdk.extensions.reminder.ReminderUtils;
import ai.welraro.android.sdk.extensions.reminder.TransientReminderReceiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

public class ExtensionApiImpl implements ExtensionApi {

    /**
     * Fetched once from InboxDao.getInstance() at construction, so every inbox method of this
     * object works on that same reference rather than asking for it again.
     */
    private InboxDao inboxManager;

    /**
     * Package-private, so only code in ai.welraro.android.sdk.extensions can create an instance.
     */
    ExtensionApiImpl() {
        this.inboxManager = InboxDao.getInstance();
    }

    @Override
    public boolean isNull() {
        // Returns a constant false, so any caller that branches on isNull treats this instance as
        // a working implementation.
        return false;
    }

    @Override
    public int updateAfterChatDelete(long chatId) {
        return this.inboxManager.resetLastChatById(chatId);
    }

    @Override
    public int getSavedAddressCount() {
        // Calls AddressHelper.getAddresses() on every call and returns its size; nothing is cached
        // here, and an empty list gives 0.
        return AddressHelper.getAddresses().size();
    }

    @Override
    public void updateAfterChatInsert(Chat chat, Context context) {
        this.inboxManager.updateLastChat(chat, context);
    }

    @Override
    public void initDatabase(Context context) {
        DatabaseHelper.init(context);
    }

    @Override
    public void dropAllDatabaseTables() {
        DatabaseHelper.getInstance().dropAllTables();
    }

    @Override
    public void clearAllDatabaseTables() {
        DatabaseHelper.getInstance().clearAllTables();
    }

    /**
     * Returning the raw Class type rather than Class<?> triggers the rawtypes lint, which the
     * annotation silences.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Class getBannerModelClass() {
        return BannerModel.class;
    }

    @Override
    public void insertOrUpdateInbox(Business business) {
        this.inboxManager.upsertBusiness(business);
    }

    @Override
    public void insertOrUpdateInbox(Cursor inboxCursor) {
        // This overload hands the whole cursor to saveInboxFromCursor, while the Business overload
        // above upserts a single record.
        this.inboxManager.saveInboxFromCursor(inboxCursor);
    }

    @Override
    public void insertOrUpdateReminder(Cursor reminderCursor) {
        ReminderDao.getInstance().saveRemindersFromCursor(reminderCursor);
    }

    @Override
    public void performOfflineReminderSync() {
        ReminderUtils.performOfflineReminderSync();
    }

    @Override
    public void handleNonUISilentActions(Gson gson, JsonArray removedReminderIds) {
        ReminderUtils.handleNonUISilentActions(gson, removedReminderIds);
    }

    @Override
    public void syncBanners() {
        BannerSync.sync();
    }

    @Override
    public void clearBannersCache() {
        BannerRepository.getInstance().reset();
    }

    @Override
    public void clearChatDataFromInbox(String viaName) {
        this.inboxManager.resetLastChatByViaName(viaName);
    }

    @Override
    public void syncAddresses() {
        LocationBlocker.syncAddresses();
    }

    @Override
    public void displayAddressListDialog(int addressCount, String callSource, FragmentManager fragmentManager, String title) {
        SavedAddressDialog.showDialog(addressCount, callSource, fragmentManager, title);
    }

    @Override
    public void markUnreadCountToZeroForBusiness(String viaName) {
        this.inboxManager.clearUnreadByViaName(viaName);
    }

    @Override
    public void markAllChatsOlderThanOneHourAsRead() {
        this.inboxManager.clearStaleUnread();
    }

    @Override
    public void cancelReminder(Context context) {
        ReminderUtils.cancelReminder(context);
    }

    @Override
    public void logout(Context context) {
        // Cancels reminders first, then wipes every key in ExtensionPreferences, so the last
        // banner sync time reads back as -1, banners per row as 5 and the address-synced flag as
        // false. Tables are then cleared, not dropped, so the schema stays in place for the next
        // session.
        this.cancelReminder(context);
        ExtensionPreferences.clearPreferences(context);
        this.clearAllDatabaseTables();
        // Builds a throwaway BannerFetcher around the shared BannerRepository only to call
        // release(); the repository's reset(), which clearBannersCache uses, is not called here.
        new BannerFetcher(BannerRepository.getInstance()).release();
    }

    @Override
    public void launchSaveAddressActivity(Activity activity, Integer requestCode) {
        SaveAddressActivity.start(activity, requestCode);
    }

    /**
     * Creates a new TransientReminderReceiver on each call and invokes processReminder directly on
     * the calling thread with the given context and intent, not through a broadcast.
     */
    @Override
    public void launchTransientReminderReceiver(Context context, Intent intent) {
        (new TransientReminderReceiver()).processReminder(context, intent);
    }

}
