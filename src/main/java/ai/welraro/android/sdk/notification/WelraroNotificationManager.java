/*
 * Turns incoming push payloads into SDK work and posts the SDK's Android notifications.
 * handleNotification is the entry point. It does nothing unless a user is logged in. Otherwise it
 * fetches messages for a CleverTap push id through MessageApi, or it reads a fromWelraro payload,
 * which may sync unread messages, save an embedded chat or start a data sync. Received chats are
 * shown through show, which builds a back-stack PendingIntent, keeps a per-business list of
 * message lines in WelraroCache, and picks a text, image or CleverTap-content layout with up to
 * two action buttons. When called on the main thread, image loading and emoji processing move to
 * WelraroAsync. Chat notifications use the business id as the notification id, so a newer one
 * replaces the previous one for that business.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.api.MessageApi;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.emoji.EmojiLoader;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.messaging.ChatActivity;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.sync.SyncManager;
import ai.welraro.android.sdk.widget.TypefaceSpan;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class WelraroNotificationManager {

    private static final String htmlRemovalRegex = "\\<[^>\\s]*>";
    private static final String TAG = "WelraroNotificatnManager";

    /**
     * Return codes of handleIfWelraroPush. Only WELRARO_SYNC_DATA leads to further work in
     * handleNotification.
     */
    private static final int UNKNOWN = 0;
    private static final int WELRARO_MESSAGE = 1;
    private static final int WELRARO_SYNC_DATA = 3;

    /**
     * If either this key or WELRARO_PUSH_IDENTIFIER is present, isWelraroNotification treats the
     * payload as belonging to this SDK.
     */
    private static final String CLEVERTAP_PUSH_IDENTIFIER= "push_id";
    //Constants to identify CleverTap Push
    private static final String CLEVERTAP_TITLE = "nt";
    /**
     * Keys for the title, body and big-picture link that showNotificationWithCleverTapDetails
     * reads from the push extras; a missing image link leads to the inbox layout instead.
     */
    private static final String CLEVERTAP_MESSAGE = "nm";
    private static final String CLEVERTAP_IMAGE_LINK = "wzrk_bp";

    private static final int WELRARO_SILENT_MESSAGE = 4;
    /**
     * For handleIfWelraroPush to act, this key's value must equal "true", ignoring case; for
     * isWelraroNotification, the key only has to be present.
     */
    private static final String WELRARO_PUSH_IDENTIFIER = "fromWelraro";
    /**
     * Fixed id used only by showSimpleNotification, so each simple notification replaces the last
     * one, while chat notifications are keyed by business id.
     */
    private static final int NOTIFICATION_ID = 427845;

    /**
     * All members are static, so instances are never needed.
     */
    private WelraroNotificationManager() {
    }

    /**
     * True only for a non-null, non-empty map holding either identifier key. The key's value is
     * not checked, so "fromWelraro" set to "false" still counts.
     */
    public static boolean isWelraroNotification(Map<String, String> data) {
        return data != null && !data.isEmpty() && (data.containsKey(CLEVERTAP_PUSH_IDENTIFIER) || data.containsKey(WELRARO_PUSH_IDENTIFIER));
    }

    /**
     * Same test as the Map overload, for callers that already hold a Bundle; containsKey also
     * counts a key that is mapped to null.
     */
    public static boolean isWelraroNotification(Bundle data) {
        return data != null && !data.isEmpty() && (data.containsKey(CLEVERTAP_PUSH_IDENTIFIER) || data.containsKey(WELRARO_PUSH_IDENTIFIER));
    }

    /**
     * Copies every entry into a Bundle as a String and delegates to the Bundle overload, logging
     * each pair through LogUtils; a null map throws NullPointerException here, before the login
     * check runs.
     */
    public static void handleNotification(Context context, Map<String, String> data) {
        Bundle dataBundle = new Bundle();
        for (String key : data.keySet()) {
            // Storing values as Strings matches the later getString reads, so keys such as
            // wzrk_pn, push_id and type are found under the same type.
            dataBundle.putString(key, data.get(key));
            LogUtils.logD(TAG,"Key : " + key + " Value : " + data.get(key));
        }
        handleNotification(context, dataBundle);
    }

    /**
     * Handles the data received as part of a push notification
     *
     * @param data Data / Parameters received as part of push notification
     */
    public static void handleNotification(final Context context, Bundle data) {

        // A logged-out user gets no processing at all, not even the CleverTap enablement that
        // follows.
        if (!WelraroLib.isUserLoggedIn()) {
            return;
        }

        // This runs before the empty-bundle check, so every push for a logged-in user reaches it,
        // including an empty one.
        AnalyticsManager.enableCleverTapForSdk();

        if (!data.isEmpty()) {

            // The key dump happens only when SDK debug is on; String.format with %s prints a null
            // value as "null" and does not fail.
            if (WelraroLib.isDebugEnabled()) {
                Set<String> keysSet = data.keySet();
                for (String key : keysSet) {
                    Object value = data.get(key);
                    Log.d(TAG, String.format(Locale.ENGLISH, "Key:%s, Value:%s", key, value));
                }
            }

            boolean isPushNotification = false;
            try {
                // parseBoolean returns false for a missing key or any text other than "true" in
                // any case, so only payloads flagged that way have their push_id read.
                isPushNotification = Boolean.parseBoolean(data.getString("wzrk_pn"));
            } catch (Exception e) {
                AnalyticUtils.logException(e);
            }
            String pushId = null;
            if (isPushNotification) {
                pushId = data.getString(CLEVERTAP_PUSH_IDENTIFIER);
            }
            // A blank or whitespace-only push id falls through to the fromWelraro handling, as if
            // no id had been sent.
            if (pushId != null && !pushId.trim().equals("")) {
                // On the id path, the fromWelraro keys are never examined; the messages come from
                // the server and are delivered when the call completes, after this method has
                // returned.
                getPushMessages(context, pushId, data);
            } else {
                // Message types are fully handled inside handleIfWelraroPush. Only the sync type
                // needs follow-up here.
                int notificationType = handleIfWelraroPush(context, data);
                if (notificationType == WELRARO_SYNC_DATA) {
                    syncData(context);
                }
            }
        }
    }

    /**
     * Fetches the messages behind a push id asynchronously and passes each one to ChatService.
     * Once the response parses into a non-empty array, the id is stored as the last received push,
     * so a failed, empty or unparsable response lets the same id be tried again later.
     */
    private static void getPushMessages(final Context context, final String pushId, final Bundle extras) {

        // A repeat of the last stored id stops here, before any network call.
        if (isDuplicatePush(context, pushId))
            return;

        Call<JsonArray> api = ServiceFactory.createService(MessageApi.class).fetchPushMessage(pushId);

        api.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                try {
                    // Retrofit's body() is null for an unsuccessful HTTP status, so that case
                    // surfaces as the NullPointerException caught below, is logged, and is
                    // otherwise ignored.
                    JSONArray json = new JSONArray(response.body().toString());
                    if (json.length() > 0) {
                        // The id is stored before the items are processed, so a parse error on a
                        // later item still leaves the id recorded.
                        PrefUtils.setLastReceivedPush(context, pushId);
                    }

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        // Each element keeps its chat data under "fields"; a missing key throws
                        // JSONException and ends the loop, and items delivered before it stay
                        // delivered.
                        ChatModel chatModel = ChatModel.getChatModel(object.getJSONObject("fields"));
                        final Chat chat = new Chat(chatModel);
                        // The original push extras go with each chat, so show can later read the
                        // type and CleverTap keys from them.
                        chat.setExtraFromGcmPush(extras);
                        ChatService.messageReceived(chat);
                    }

                } catch (NullPointerException | JSONException e) {
                    AnalyticUtils.logException(e, "Exception while parsing response");
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                AnalyticUtils.logException(t, "Exception, probably while receiving API response, probably blank response");
            }
        });
    }

    /**
     * Handle if Push message is from Welraro
     */
    private static int handleIfWelraroPush(Context context, Bundle data) {
        // Returns UNKNOWN unless fromWelraro is "true" in any case. A missing type and any unknown
        // type both sync unread messages and report WELRARO_MESSAGE. "sync_msg" and
        // "message_payload" do work here but report UNKNOWN. "sync_data" and "uninstall" do
        // nothing here and return WELRARO_SYNC_DATA, so the caller runs syncData.
        int notifyType = UNKNOWN;
        // An empty bundle returns UNKNOWN without reading any key.
        if (!data.isEmpty()) {
            String fromWelraro = data.getString(WELRARO_PUSH_IDENTIFIER);
            if (fromWelraro != null) {
                if (fromWelraro.equalsIgnoreCase("true")) {
                    String pushType = data.getString("type");
                    if (pushType == null) {
                        syncUnreadMessages(context);
                        notifyType = WELRARO_MESSAGE;
                    } else {
                        switch (pushType) {
                            case "sync_msg":
                                syncUnreadMessages(context);
                                break;

                            case "sync_data":
                            case "uninstall":
                                notifyType = WELRARO_SYNC_DATA;
                                break;

                            case "message_payload":
                                // chat_obj holds one chat as JSON text; when it is absent, the
                                // unread-message sync runs instead.
                                String payload = data.getString("chat_obj");
                                if (payload != null) {
                                    saveMessageFromPayload(payload, context);
                                } else {
                                    syncUnreadMessages(context);
                                }
                                break;

                            default:
                                syncUnreadMessages(context);
                                notifyType = WELRARO_MESSAGE;
                        }
                    }
                }
            }
        }
        return notifyType;
    }

    /**
     * Only the single most recent id is compared, so the sequence A, B, A processes all three;
     * when debug is on, every id is treated as new.
     */
    private static boolean isDuplicatePush(Context context, String pushId) {
        String lastPushId = PrefUtils.getLastReceivedPush(context);
        return lastPushId != null && pushId.equals(lastPushId) && !WelraroLib.isDebugEnabled();
    }

    /**
     * When MQTT is connected, the payload is skipped entirely. Otherwise the payload is parsed
     * into a chat, which is delivered only if ChatHelper reports its id as new. Malformed JSON is
     * logged and dropped.
     */
    private static void saveMessageFromPayload(String messagePayload, Context context) {
        if (!MqttConnection.getInstance(context).isConnected()) {
            try {
                JSONObject json = new JSONObject(messagePayload);
                final ChatModel chatModel = ChatModel.getChatModel(json);
                final Chat chat = new Chat(chatModel);
                if (ChatHelper.isNewMessage(chatModel.getId())) {
                    // In this method, messageReceived always runs on the main thread: directly if
                    // the caller is already there, otherwise posted to the main Looper.
                    if (ValidationUtils.isOnMainThread()) {
                        ChatService.messageReceived(chat);
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatService.messageReceived(chat);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                AnalyticUtils.logException(e);
            }
        }
    }

    /**
     * Sets the emoji-processed text as the collapsed content, then loads the image synchronously,
     * blocking the calling thread. It posts a big-picture notification only when a bitmap comes
     * back, and returns whether it posted, so the caller can fall back.
     */
    private static boolean createEmojiBasedCarousalNotification(Context context, int businessId, String businessName, String message,
                                                                   ImageRequest imageRequest, NotificationCompat.Builder mBuilder) {

        CharSequence result = EmojiLoader.getInstance().createTextStyleSpannableAndRemoveEmojis(message);
        mBuilder.setContentText(result);

        // A null bitmap means nothing has been posted yet; only the content text has been set on
        // the builder.
        Bitmap bitmap = ImageLoader.getBitmapSync(context, imageRequest, false);
        if (bitmap != null) {
            showImageOrCardBasedNotification(context, businessId, businessName, result, bitmap, mBuilder);
            return true;
        }
        return false;
    }

    /**
     * Tries the big-picture layout first. If the image cannot be loaded, it posts the inbox layout
     * with the raw message as its only line. previousCount comes from show as the cached list
     * size, so it already includes this message.
     */
    private static void createImageNotificationWithFallback(Context context,
                                                            ChatModel chatModel,
                                                            int previousCount,
                                                            String message,
                                                            ImageRequest imageRequest,
                                                            NotificationCompat.Builder mBuilder) {
        boolean successBitmap = createEmojiBasedCarousalNotification(context,
                chatModel.getBusinessId(),
                chatModel.getBusinessName(),
                message, imageRequest, mBuilder);

        if (!successBitmap) {
            SpannableStringBuilder builder = new SpannableStringBuilder(message);
            createEmojiBasedNotification(context, previousCount, builder, chatModel, mBuilder,
                    chatModel.getBusinessName());
        }


    }

    /**
     * Posts an inbox-style notification under the business id. With size 1, the collapsed text is
     * the message itself; otherwise it is a count, for example "3 new messages". The summary line
     * is always a count, for example "Shop: 3 new messages" with "Shop:" bold in the medium font.
     */
    static void createEmojiBasedNotification(Context context, final int size,
                                             final SpannableStringBuilder builder, final ChatModel chatModel,
                                             NotificationCompat.Builder mBuilder, String businessName) {
        String medium = context.getString(StringRes.welraro_font_medium);
        if (size == 1) {
            mBuilder.setContentText(builder);
        } else {
            mBuilder.setContentText(size + " new messages");
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(businessName);
        inboxStyle.setSummaryText(getLine(context, medium, chatModel.getBusinessName(), size + " new messages"));
        // The whole builder becomes a single inbox line; when called from show's text path, it
        // holds every cached message separated by newlines, newest first.
        inboxStyle.addLine(builder);
        mBuilder.setStyle(inboxStyle);
        NotificationManagerCompat.from(context)
                .notify(chatModel.getBusinessId(), mBuilder.build());
    }

    /**
     * Posts a big-picture notification under businessId. A null bitmap still posts, only without
     * the picture, and text becomes the expanded summary.
     */
    static void showImageOrCardBasedNotification(Context context, int businessId, String businessName, CharSequence text,
                                                 @Nullable Bitmap bitmap, NotificationCompat.Builder mBuilder) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        if (bitmap != null) {
            bigPictureStyle.bigPicture(bitmap);
        }
        bigPictureStyle.setBigContentTitle(businessName);
        bigPictureStyle.setSummaryText(text);
        mBuilder.setStyle(bigPictureStyle);
        NotificationManagerCompat.from(context)
                .notify(businessId, mBuilder.build());
    }

    private static SpannableString getLine(Context context, String medium, String partOne, String partTwo) {
        String line = String.format(Locale.ENGLISH, "%s: %s", partOne, partTwo);
        SpannableString spannable = new SpannableString(line);
        // The span covers partOne.length() + 1 characters, the name plus the colon: for "Shop"
        // that is indices 0 to 5, "Shop:". A null partOne throws NullPointerException at length().
        spannable.setSpan(new TypefaceSpan(context, medium), 0, (partOne.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, (partOne.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Joins messages in list order, each run through the emoji processing and followed by a
     * newline, so the result keeps a trailing newline. Entries whose processed text is null or
     * empty are left out completely.
     */
    static SpannableStringBuilder createEmojiMessages(List<String> messages) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            String message = messages.get(i);
            CharSequence result = EmojiLoader.getInstance().createTextStyleSpannableAndRemoveEmojis(message);
            if (result != null && result.length() > 0) {
                builder.append(result).append("\n");
            }
        }
        return builder;
    }

    /**
     * Builds the "Okay" button, which starts LikeService with the chat model and the push extras.
     * The random request code makes a matching PendingIntent almost always distinct, so
     * FLAG_UPDATE_CURRENT does not overwrite the button of another notification.
     */
    private static NotificationCompat.Action createLikeNotificationAction(Context context, Chat chat) {
        Intent intent = new Intent(context, LikeService.class);
        intent.putExtra("intent_extra_chat", chat.getChatModel());
        Bundle bundle = chat.getExtraFromGcmPush();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(DrawableRes.ic_thumb_notification, "Okay", pendingIntent).build();
    }

    /**
     * Stores -1 as the last business, form and task sync times, then runs those three sync types.
     * A success needs no action; a failure is logged together with the current network
     * availability.
     */
    private static void syncData(final Context context) {

        PrefUtils.setLastBusinessDataSyncTime(context, -1L);
        PrefUtils.setLastFormsDataSyncTime(context, -1L);
        PrefUtils.setLastTasksDataSyncTime(context, -1L);

        SyncManager.runSyncTasks(new AsyncListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
            }

            @Override
            public void onError(WelraroException exception) {
                super.onError(exception);
                AnalyticUtils.logException(exception, "Network Available ==> " + NetworkUtils.isNetworkAvailable(context));
            }
        }, SyncManager.SyncType.BUSINESS, SyncManager.SyncType.FORM, SyncManager.SyncType.TASK);
    }

    /**
     * Asks ChatService for unread messages only while MQTT is disconnected; when it is connected,
     * nothing happens here.
     */
    private static void syncUnreadMessages(Context context) {
        if (!MqttConnection.getInstance(context).isConnected()) {
            ChatService.syncUnreadMessages();
        }
    }

    /**
     * The channel id comes from a string resource, and every NotificationCompat.Builder in this
     * class is created with it.
     */
    private static String getNotificationChannelId(Context context) {
        return context.getString(StringRes.welraro_notification_channel_id);
    }

    /**
     * Produces at most two notification buttons from the chat's smart action. The checks run in
     * order: button type first, then a single-item carousel, then text quick replies. Any other
     * type, or a null actionable list, yields an empty list.
     */
    private static List<NotificationCompat.Action> getPendingIntentForHSLChats(Context context, Intent mainIntent, Chat chat, TaskStackBuilder stackBuilder) {

        ChatModel chatModel = chat.getChatModel();
        List<NotificationCompat.Action> pendingIntentList = new ArrayList<>();

        BaseSmartActionModel smartAction = chat.getSmartActionModel();
        if (smartAction.getType() == BaseSmartActionModel.SmartActionType.BUTTON) {

            List<Actionable> actionables = SmartActionUtils.getButtonItems(smartAction);
            // Caps the count at two: five buttons give two, one gives one.
            int size = actionables.size() <= 2 ? actionables.size() : 2;
            for (int i = 0; i < size; i++) {
                Actionable actionable = actionables.get(i);

                // A CALL app action becomes a CallService intent carrying the number from its
                // payload; the cast requires that payload to be a MessageBasedPayload.
                if (actionable.getType() == Actionable.ActionType.APP_ACTION && actionable.getUri() == Actionable.Uri.CALL) {
                    String number = ((MessageBasedPayload) actionable.getPayload()).getMessage();
                    PendingIntent callIntent = createCallAction(context, number, chatModel.getBusinessId());
                    pendingIntentList.add(new NotificationCompat.Action.Builder(0, actionable.getActionableText(),
                            callIntent).build());
                } else {
                    // Every other button reopens the chat and carries the tapped actionable with
                    // it.
                    PendingIntent actionIntent = getActionPendingIntentForActionable(context, actionable, chat, stackBuilder, mainIntent);
                    pendingIntentList.add(new NotificationCompat.Action.Builder(0, actionable.getActionableText(),
                            actionIntent).build());
                }

            }

        } else if (isCarouselActionNotification(chat)) {

            // isCarouselActionNotification has already ensured there is exactly one item, so index
            // 0 is that item.
            CarouselItem item = SmartActionUtils.getCarouselItems(smartAction).get(0);
            List<Actionable> actionables = item.getActionables();

            if (actionables != null) {
                int size = actionables.size() <= 2 ? actionables.size() : 2;
                for (int i = 0; i < size; i++) {
                    Actionable actionable = actionables.get(i);
                    PendingIntent pendingIntent = getActionPendingIntentForActionable(context,
                            actionable, chat, stackBuilder, mainIntent);
                    pendingIntentList.add(new NotificationCompat.Action.Builder(0, actionable.getActionableText(),
                            pendingIntent).build());
                }
            }
        } else if (smartAction.getType() == BaseSmartActionModel.SmartActionType.TEXT) {

            List<Actionable> quickReplies = SmartActionUtils.getQuickReplies(smartAction);
            if (quickReplies != null) {
                // Quick replies use the same two-item cap: three replies give two buttons.
                int quickReplySize = quickReplies.size() <= 2 ? quickReplies.size() : 2;
                for (int i = 0; i < quickReplySize; i++) {
                    Actionable quickReply = quickReplies.get(i);
                    PendingIntent actionIntent = getActionPendingIntentForActionable(context,
                            quickReply, chat, stackBuilder, mainIntent);
                    pendingIntentList.add(new NotificationCompat.Action.Builder(0, quickReply.getActionableText(),
                            actionIntent).build());
                }
            }
        }
        return pendingIntentList;
    }

    /**
     * Copies show's back stack into a fresh builder, then adds on top a copy of the chat intent
     * that carries the tapped actionable and the push extras. Each button gets its own stack this
     * way, and show's builder is not changed.
     */
    private static PendingIntent getActionPendingIntentForActionable(Context context, Actionable actionable,
                                                                     Chat chat, TaskStackBuilder supportTaskStackBuilder,
                                                                     Intent inputIntent) {
        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Create intent
        Intent intent = new Intent(inputIntent);
        // The flags make the chat activity come forward instead of stacking a second instance, so
        // the actionable reaches it as a new intent.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        intent.putExtra("actionable_data", actionable);
        Bundle pushNotificationData = chat.getExtraFromGcmPush();
        if (pushNotificationData != null) {
            intent.putExtras(pushNotificationData);
        }

        // show has already added mainIntent to this builder, so the stack becomes parents, then
        // mainIntent, then this action's intent.
        Intent[] intents = supportTaskStackBuilder.getIntents();
        for (Intent i : intents)
            stackBuilder.addNextIntent(i);
        stackBuilder.addNextIntent(intent);
        // A random request code with FLAG_ONE_SHOT gives each button a separate PendingIntent that
        // can fire only once.
        return stackBuilder.getPendingIntent(new Random().nextInt(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the notification from the CleverTap keys in the push extras instead of the chat body.
     * The extras are read without a null check; show calls this only after it has found the type
     * inside them.
     */
    private static void showNotificationWithCleverTapDetails(final Context context, final Chat chat,
                                                             final PendingIntent pendingIntent){
        final ChatModel chatModel = chat.getChatModel();

        // The icon and color setup below matches the non-CleverTap branch of show.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getNotificationChannelId(context));

        // Set the notification icons and the accent color
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), AppConfig.getInstance().getLargeNotificationIcon());
            mBuilder.setLargeIcon(largeIcon);
            Integer smallIconForBusiness = WelraroLib.getNotificationSmallIconForBusiness(chatModel.getBusinessViaName());
            if (smallIconForBusiness != null) {
                mBuilder.setSmallIcon(smallIconForBusiness);
            } else {
                mBuilder.setSmallIcon(AppConfig.getInstance().getSmallNotificationIcon());
            }
            // The welraro_notification_color metadata must be a color resource id; if the metadata
            // or the key is absent, the value is -1 and the builder keeps its default color.
            int colorRes = bundle != null ? bundle.getInt("welraro_notification_color", -1) : -1;
            // Set the color of the small icon
            if (colorRes != -1) {
                mBuilder.setColor(ContextCompat.getColor(context, colorRes));
            }
        } catch (PackageManager.NameNotFoundException | OutOfMemoryError e) {
            AnalyticUtils.logException(e, "Exception while decoding bitmap");
        }

        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setCategory("msg");
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Bundle extraFromGcmPush = chat.getExtraFromGcmPush();
        // Each value may be null when the key is missing; a null title or message is simply passed
        // to the builder.
        final String title = extraFromGcmPush.getString(CLEVERTAP_TITLE);
        final String message = extraFromGcmPush.getString(CLEVERTAP_MESSAGE);
        final String imageLink = extraFromGcmPush.getString(CLEVERTAP_IMAGE_LINK);

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);

        if (!TextUtils.isEmpty(imageLink)) {

            ImageRequest.Builder imageRequestBuilder = new ImageRequest.Builder();
            imageRequestBuilder.setTag(imageLink);
            final ImageRequest imageRequest = imageRequestBuilder.build();
            // On the main thread, the image loads asynchronously and the notification posts from
            // the listener; off the main thread, the load blocks and the post follows right away.
            if (ValidationUtils.isOnMainThread()) {
                ImageLoader.getBitmap(context, imageRequest,
                        new AsyncListener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap result) {
                                showImageOrCardBasedNotification(context, chatModel.getBusinessId(), title, message, result, mBuilder);
                            }
                        }
                );
            } else {
                Bitmap bitmap = ImageLoader.getBitmapSync(context, imageRequest);
                showImageOrCardBasedNotification(context, chatModel.getBusinessId(), title, message, bitmap, mBuilder);
            }

        } else {
            // Without an image, the message becomes the only inbox line under the CleverTap title.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);
            inboxStyle.addLine(message);
            mBuilder.setStyle(inboxStyle);
            NotificationManagerCompat.from(context)
                    .notify(chatModel.getBusinessId(), mBuilder.build());
        }
    }

    /**
     * Builds a PendingIntent that starts CallService with the number and business id. The random
     * request code keeps each PendingIntent separate; with flags 0, a PendingIntent that matches
     * an existing one would be returned with its old extras.
     */
    private static PendingIntent createCallAction(Context context, String number, int businessId) {
        Intent intent = new Intent(context, CallService.class);
        Random random = new Random();
        int requestCode = random.nextInt();
        intent.putExtra("intent_extra_key_phone_number", number);
        intent.putExtra("intent_extra_key_business_id", businessId);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * True only for an HSL_CAROUSEL chat whose smart action has exactly one carousel item; zero or
     * several items, or a null list, give false.
     */
    private static boolean isCarouselActionNotification(Chat chat) {
        ChatModel chatModel = chat.getChatModel();
        if (chatModel.getType() == ChatModel.ChatType.HSL_CAROUSEL) {
            BaseSmartActionModel smartAction = chat.getSmartActionModel();
            List<CarouselItem> carouselItems = SmartActionUtils.getCarouselItems(smartAction);
            if (carouselItems != null) {
                if (carouselItems.size() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Show the locally generated style default text notifications.
     */
    public static void showSimpleNotification(Context context, String title, String msgBody, int accountId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getNotificationChannelId(context));

        try {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), AppConfig.getInstance().getLargeNotificationIcon());
            if (largeIcon != null) {
                mBuilder.setLargeIcon(largeIcon);
            }
            mBuilder.setSmallIcon(AppConfig.getInstance().getSmallNotificationIcon());
        } catch (OutOfMemoryError e) {
            AnalyticUtils.logException(e, "Exception while decoding bitmap");
        }
        // The color comes from a fixed color resource here, not from the manifest metadata that
        // the chat notifications read.
        mBuilder.setColor(ContextCompat.getColor(context, ColorRes.welraro_notification_color));

        Intent intent;
        try {
            // Taps go to ChatActivity's declared parent activity. If no parent is declared (a null
            // name makes Class.forName throw NullPointerException) or the lookup fails, the app's
            // launch intent is used instead.
            String clsName = NavUtils.getParentActivityName(context, new ComponentName(context, ChatActivity.class));
            Class cls = Class.forName(clsName);
            intent = new Intent(context, cls);
        } catch (NullPointerException | PackageManager.NameNotFoundException | ClassNotFoundException e) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        // If there is no parent and no launch intent, nothing is posted.
        if (intent == null) {
            return;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means all simple notifications share one
        // PendingIntent, which is refreshed on each call.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(mPendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentText(title);
        mBuilder.setContentTitle(context.getString(StringRes.app_name));

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(msgBody);
        inboxStyle.addLine(title);
        mBuilder.setStyle(inboxStyle);

        NotificationManagerCompat.from(context)
                .notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts or replaces the notification for the chat's business. Does nothing when notifications
     * are disabled or no user id is stored. Messages accumulate per business in WelraroCache,
     * newest first, and their count drives the "new messages" summary.
     */
    public static void show(final Context context, Chat chat) {

        final ChatModel chatModel = chat.getChatModel();
        String message = chatModel.getBody();

        String userId = PrefUtils.getUserId(context);
        AnalyticsManager.enableCleverTapForSdk();

        // Both conditions must hold; a missing or empty user id suppresses every notification,
        // even when notifications are enabled.
        if (WelraroLib.isNotificationEnabled() && ValidationUtils.notNullNonEmpty(userId)) {

            // Create the TaskStackBuilder
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Create intent
            Class<?> messagingActivity = WelraroLib.getMessagingActivityClass();
            // This plain intent, with no flags or push extras, is kept for the HSL buttons, which
            // copy it; mainIntent below is the tap target and adds the flags and extras.
            Intent intent = new Intent(context, messagingActivity);
            intent.putExtra("intent_extra_key_business_id", chatModel.getBusinessId());
            intent.putExtra("intent_extra_source", "Notification");

            // Adds the back stack
            stackBuilder.addParentStack(new ComponentName(context, messagingActivity));
            Intent mainIntent = new Intent(intent);
            int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            mainIntent.addFlags(flags);
            Bundle pushNotificationData = chat.getExtraFromGcmPush();
            if (pushNotificationData != null) {
                mainIntent.putExtras(pushNotificationData);
            }
            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(mainIntent);

            // Gets a PendingIntent containing the entire back stack
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(chatModel.getBusinessId(), PendingIntent.FLAG_UPDATE_CURRENT);

            // Switch based on the type of Push notification that has been received
            String pushNotificationType = null;
            if (chat.getExtraFromGcmPush() != null) {
                pushNotificationType = chat.getExtraFromGcmPush()
                        .getString("type");
            }

            // The content_from_clevertap type skips the cache and all action logic below, and
            // builds the notification from the CleverTap keys only.
            if (pushNotificationType != null && pushNotificationType.equalsIgnoreCase("content_from_clevertap")) {

                showNotificationWithCleverTapDetails(context, chat, pendingIntent);

            } else {

                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getNotificationChannelId(context));

                List<String> messages;
                // If the business already has a cached line list it is reused; otherwise an empty
                // list is created and registered before this message is added.
                if (WelraroCache.getPreviousNotifications().indexOfKey(chatModel.getBusinessId()) >= 0) {
                    messages = WelraroCache.getPreviousNotifications().get(chatModel.getBusinessId());
                } else {
                    messages = new ArrayList<>();
                    WelraroCache.putPreviousNotifications(chatModel.getBusinessId(), messages);
                }
                BaseSmartActionModel smartAction = chat.getSmartActionModel();

                if (chatModel.getType() == ChatModel.ChatType.IMAGE || chatModel.getType() == ChatModel.ChatType.CARD) {
                    // Each message is inserted at index 0, so the list stays newest first; image
                    // and card messages use a fixed attachment string instead of their body.
                    messages.add(0, String.format(Locale.ENGLISH, context.getString(StringRes.image_attachment_received)));
                } else {
                    if (chatModel.getType() == ChatModel.ChatType.FORM) {
                        messages.add(0, "We need a few details");
                    } else if (chatModel.isHsl() && chatModel.getType() != ChatModel.ChatType.HSL_SILENT) {
                        messages.add(0, smartAction.getText());
                    } else {
                        messages.add(0, chat.getDisplayText());
                    }
                }

                // Set the notification icons and the accent color
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = info.metaData;
                    // The same icon and color setup as in showNotificationWithCleverTapDetails; a
                    // failure leaves the builder as it is and the code continues.
                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), AppConfig.getInstance().getLargeNotificationIcon());
                    mBuilder.setLargeIcon(largeIcon);
                    Integer smallIconForBusiness = WelraroLib.getNotificationSmallIconForBusiness(chatModel.getBusinessViaName());
                    if (smallIconForBusiness != null) {
                        mBuilder.setSmallIcon(smallIconForBusiness);
                    } else {
                        mBuilder.setSmallIcon(AppConfig.getInstance().getSmallNotificationIcon());
                    }
                    int colorRes = bundle != null ? bundle.getInt("welraro_notification_color", -1) : -1;
                    // Set the color of the small icon
                    if (colorRes != -1) {
                        mBuilder.setColor(ContextCompat.getColor(context, colorRes));
                    }
                } catch (PackageManager.NameNotFoundException | OutOfMemoryError e) {
                    AnalyticUtils.logException(e, "Exception while decoding bitmap");
                }

                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setAutoCancel(true);

                // The action choice is exclusive. A call number found in the body gives only a
                // Call button; otherwise the checks run in order: SMS bundle, then image or card,
                // then HSL.
                final String numUri = SmartActionsHelper.getCallNumber(message);
                if (numUri != null) {
                    PendingIntent callIntent = createCallAction(context, numUri, chatModel.getBusinessId());
                    mBuilder.addAction(new NotificationCompat.Action(DrawableRes.ic_call, "Call", callIntent));
                } else {

                    // A non-null bundle means the body holds a send-text action; its number and
                    // message are moved into a SendTextService intent under a random request code.
                    Bundle bundle = SmartActionsHelper.buildTextBundle(message);
                    PendingIntent sendMessageIntent = null;
                    if (bundle != null) {
                        int reqCode = new Random().nextInt();
                        bundle = SmartActionsHelper.buildTextBundle(message);
                        if (bundle != null) {
                            Intent textIntent = new Intent(context, SendTextService.class);
                            textIntent.putExtra("intent_extra_key_phone_number",
                                    bundle.getString("intent_extra_key_phone_number"));
                            textIntent.putExtra("intent_extra_key_message",
                                    bundle.getString("intent_extra_key_message"));
                            textIntent.putExtra("intent_extra_key_business_id", chatModel.getBusinessId());
                            sendMessageIntent = PendingIntent.getService(context, reqCode, textIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.addAction(new NotificationCompat.Action(DrawableRes.ic_message, "Send SMS", sendMessageIntent));
                        }

                    } else if (chatModel.getType() == ChatModel.ChatType.IMAGE ||
                            chatModel.getType() == ChatModel.ChatType.CARD ) {
                        // Image and card messages get the single "Okay" like button.
                        NotificationCompat.Action likeAction = createLikeNotificationAction(context, chat);
                        mBuilder.addAction(likeAction);

                    } else if (chatModel.isHsl()) {
                       // HSL buttons are built from the unflagged intent and from the stack that
                       // already holds mainIntent.
                       List<NotificationCompat.Action> pendingIntentList = getPendingIntentForHSLChats(context, intent, chat, stackBuilder);
                        if (pendingIntentList != null && !pendingIntentList.isEmpty()) {
                            for (NotificationCompat.Action action : pendingIntentList) {
                                mBuilder.addAction(action);
                            }
                        }
                    }
                }

                mBuilder.setCategory("msg");
                mBuilder.setContentTitle(chatModel.getBusinessName());
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                // Image messages, card messages and single-item carousels take the picture path;
                // everything else posts text only.
                boolean isGalleryOrCarouselAction = isCarouselActionNotification(chat);
                if (chatModel.getType() == ChatModel.ChatType.IMAGE || chatModel.getType() == ChatModel.ChatType.CARD
                        || isGalleryOrCarouselAction) {
                    String text = null;
                    String imagePath = null;
                    ImageRequest imageRequest = null;
                    if (isGalleryOrCarouselAction) {
                        // For a carousel, the single item's thumbnail URL is the picture, and the
                        // smart action's text is the caption.
                        CarouselItem item = SmartActionUtils.getCarouselItems(smartAction).get(0);
                        imagePath = item.getThumbnail().getImageUrl();
                        ImageRequest.Builder builder = new ImageRequest.Builder();
                        builder.setTag(imagePath);

                        imageRequest = builder.build();

                        text = smartAction.getText();

                    } else {
                        // For image and card chats, the image URL is the second element parsed
                        // from the body, so the body must produce at least two parts.
                        imagePath = SmartActionsHelper.parseActions(chatModel.getBody()).get(1);
                        ImageRequest.Builder builder = new ImageRequest.Builder();
                        builder.setTag(imagePath);

                        imageRequest = builder.build();

                        // An empty display text falls back to the attachment string, so the
                        // caption is never blank.
                        if (chat.getDisplayText().isEmpty()) {
                            text = String.format(Locale.ENGLISH, context.getString(StringRes.image_attachment_received));
                        } else {
                            text = chat.getDisplayText();
                        }
                    }


                    // createImageNotificationWithFallback loads the image synchronously, so on the
                    // main thread it runs through WelraroAsync with no result listener.
                    if (ValidationUtils.isOnMainThread()) {
                        // text and imageRequest are assigned more than once, so they are not
                        // effectively final; these final copies let the anonymous Callable capture
                        // them.
                        final Context finalContext = context;
                        final ChatModel finalChatModel = chatModel;
                        final List<String> finalMessages = messages;
                        final String finalText = text;
                        final ImageRequest finalRequest = imageRequest;

                        // The null listener means nothing happens once the background task
                        // finishes; posting happens inside the task itself.
                        WelraroAsync.get(new Callable<Object>() {
                                            @Override
                                            public Object call() throws Exception {
                                                createImageNotificationWithFallback(finalContext, finalChatModel,
                                                        finalMessages.size(), finalText, finalRequest, mBuilder);
                                                return null;
                                            }
                                        },
                                null);
                    } else {
                        createImageNotificationWithFallback(context, chatModel, messages.size(), text, imageRequest, mBuilder);
                    }
                } else {
                    // On the main thread, emoji processing of the whole cached list runs through
                    // WelraroAsync and the post happens in its listener; off the main thread, both
                    // steps run inline.
                    if (ValidationUtils.isOnMainThread()) {
                        final List<String> finalMessages = messages;
                        WelraroAsync.get(new Callable<SpannableStringBuilder>() {
                            @Override
                            public SpannableStringBuilder call() throws Exception {
                                return createEmojiMessages(finalMessages);
                            }
                        }, new AsyncListener<SpannableStringBuilder>() {
                            @Override
                            public void onResponse(SpannableStringBuilder result) {
                                // The count passed is the list size, which includes the message
                                // just added, so a business with one cached line shows that
                                // message's text instead of a count.
                                createEmojiBasedNotification(context, finalMessages.size(), result, chatModel, mBuilder,
                                        chatModel.getBusinessName());
                            }
                        });
                    } else {
                        SpannableStringBuilder result = createEmojiMessages(messages);
                        createEmojiBasedNotification(context, messages.size(), result, chatModel, mBuilder,
                                chatModel.getBusinessName());
                    }
                }
            }
        }
    }
}
