/*
 * Provides an inert implementation of the four SDK interfaces named below. Every void method
 * returns at once without touching its arguments, and every query returns a fixed value: isNull
 * and isOnline give true, isShowing and isCached give false, counts give zero, and classes,
 * bitmaps and drawables give null. Only showDialog acts, by confirming its listener straight away.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.util.DialogView;
import ai.welraro.android.sdk.util.ImageLoader2;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ResultCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.List;

public class NoOpWelraroApi implements ExtCommunicationApi, ExtensionApi, ImageLoader2, DialogView {
    @Override
    public boolean isNull() {
        // A true result is how a caller can recognise this inert object, since no method here
        // stores or changes any state.
        return true;
    }

    @Override
    public void launchTransientReminderReceiver(Context context, Intent intent) {

    }

    @Override
    public void insertOrUpdateReminder(Cursor cursor) {

    }

    @Override
    public void performAction(String action, List params, int requestCode) {

    }

    @Override
    public void cancelReminder(Context context) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isShowing() {
        // Stays false because show() does nothing, so no caller ever sees a dialog as open.
        return false;
    }

    /**
     * With no offline bot, the user always counts as online and messages go out normally.
     */
    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void handleMessage(String message, String viaName, String language, DialogListener backToOnlineListener) {

    }

    @Override
    public void dropAllDatabaseTables() {

    }

    @Override
    public Class getBannerModelClass() {
        // Callers get null instead of a model class and must check for it before using it as a
        // type.
        return null;
    }

    @Override
    public void handleNonUISilentActions(Gson gson, JsonArray jsonArray) {

    }

    @Override
    public void insertOrUpdateInbox(Cursor cursor) {

    }

    @Override
    public void clearChatDataFromInbox(String businessId) {

    }

    @Override
    public void updateAfterChatInsert(Chat chat, Context context) {

    }

    @Override
    public void markUnreadCountToZeroForBusiness(String businessId) {

    }

    @Override
    public int updateAfterChatDelete(long chatId) {
        // Returns 0 without looking up or deleting anything.
        return 0;
    }

    @Override
    public void insertOrUpdateInbox(Business business) {

    }

    @Override
    public int getSavedAddressCount() {
        return 0;
    }

    @Override
    public void syncAddresses() {

    }

    @Override
    public void syncBanners() {

    }

    @Override
    public void showDialog(String title, String message, String positiveButtonText, DialogView.DialogListener listener) {
        // No dialog appears: the listener's onConfirm runs immediately on the calling thread, so a
        // flow waiting on the positive button goes on as if the user had pressed it. A null
        // listener throws NullPointerException here.
        listener.onConfirm();
    }

    @Override
    public void displayAddressListDialog(int addressType, String addressId, androidx.fragment.app.FragmentManager fragmentManager, String buttonTitle) {

    }

    @Override
    public void clearBannersCache() {

    }

    @Override
    public void markAllChatsOlderThanOneHourAsRead() {

    }

    @Override
    public void launchSaveAddressActivity(Activity activity, Integer requestCode) {

    }

    @Override
    public void logout(Context context) {

    }

    @Override
    public void performOfflineReminderSync() {

    }

    @Override
    public void initDatabase(Context context) {

    }

    @Override
    public void clearAllDatabaseTables() {

    }

    @Override
    public Bitmap loadBitmap(Context context, ImageRequest request) {
        // No image is fetched or decoded, so callers must handle a missing bitmap.
        return null;
    }

    /**
     * The callback is never called, so code waiting on it for a drawable or a failure gets
     * neither. The same holds for the other async loaders below.
     */
    @Override
    public void loadInto(ImageView imageView, ImageRequest request, ResultCallback<Drawable> callback) {

    }

    @Override
    public void loadBitmapAsync(Context context, ImageRequest request, ResultCallback<Bitmap> callback) {

    }

    @Override
    public void prefetch(Context context, String url) {

    }

    @Override
    public Drawable loadDrawable(Context context, ImageRequest request) {
        return null;
    }

    @Override
    public void loadDrawableAsync(Context context, ImageRequest request, ResultCallback<Drawable> callback) {

    }

    @Override
    public boolean isCached(Context context, String url) {
        // Reports no URL as cached, which matches prefetch above storing nothing.
        return false;
    }
}
