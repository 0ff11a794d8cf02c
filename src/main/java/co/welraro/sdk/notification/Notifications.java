/*
 * Builds and posts one high-priority chat notification per business, stacking that business's
 * unread message lines. Callers get a fresh instance from with() and call show(); the static map
 * of message lines and the shared NotificationManagerCompat persist across instances, while
 * clear() and clearAll() cancel posted notifications and drop stored lines. show() picks a summary
 * line for the chat, sets icons, color, sound and vibration, and attaches the open-chat intent, a
 * wearable voice reply and at most one further action. It then posts a big-text notification at
 * once or, for image and card chats, posts a big-picture one when the image download finishes.
 * Each notification uses the business id as its id, so a new message replaces the earlier one for
 * that business.
 */
package co.welraro.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.messaging.MessagingActivity;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.BusinessBasedPayload;
import co.welraro.sdk.model.MessageBasedPayload;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.HslUtils;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.IntentUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.widget.TypefaceSpan;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Used to show notifications for incoming chat messages
 *
 */
public class Notifications {

    /**
     * Pending message lines keyed by business id, with the newest line at index 0. The map is
     * static, so lines pile up across show() calls until clear() removes one business or
     * clearAll() drops the whole map.
     */
    private static HashMap<Integer, List<String>> previous;

    /**
     * Created from the first context passed in and reused by every later instance.
     */
    private static NotificationManagerCompat notificationManager;

    public static final String EXTRA_VOICE_REPLY = "VOICE_REPLY";

    /**
     * Per-instance builder. show() fills it, and the image callback later reuses the same builder
     * to post once the picture arrives.
     */
    private NotificationCompat.Builder builder;

    private Context context;

    /**
     * chat and title are assigned by show() and read afterwards by the action helpers and the
     * image callback, so those run only after show() has set them.
     */
    private Chat chat;

    private String title;

    /**
     * The map is recreated here when missing, which is needed after clearAll() has set it to null.
     */
    private Notifications(Context context) {
        if(previous == null) {
            previous = new HashMap<>();
        }

        if(notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(context);
        }

        builder = new NotificationCompat.Builder(context);

        this.context = context;
    }

    /**
     * Get an instance of notifications builder with context
     *
     * @param context The {@link Context} to be used for the builder
     * @return An instance of {@link Notifications}
     */
    public static Notifications with(Context context) {
        return new Notifications(context);
    }

    /**
     * Cancels the notification whose id is businessId, the same id show() posts under. It also
     * forgets that business's stored lines, so the next message starts a fresh count.
     */
    @SuppressWarnings("ConstantConditions")
    public static void clear(Context context, int businessId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(businessId);
        if(previous != null) {
            previous.remove(businessId);
        }
    }

    /**
     * Cancels every notification the app has posted, not only chat ones, and nulls the map. The
     * next with() call builds a new map.
     */
    @SuppressWarnings("ConstantConditions")
    public static void clearAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        if(previous != null) {
            previous.clear();
            previous = null;
        }
    }

    /**
     * Sets the {@link Chat} object which is to be shown in the notification, and builds the
     * notification
     *
     * @param chat {@link Chat} object which is to be shown
     */
    public void show(Chat chat) {
        this.chat = chat;

        // If notification is set to off in preferences or if the verification is pending, don't show anything
        if (!Preferences.getNotificationsOnOff() || !Preferences.isProfileVerified() || !Preferences.isWalletCreated()) {
            return;
        }

        List<String> messages;

        // Reuses the list already kept for this business, or registers a new empty one, so each
        // incoming message adds to the same stack.
        if (previous.containsKey(chat.BUSINESS.getId())) {
            messages = previous.get(chat.BUSINESS.getId());
        } else {
            messages = new ArrayList<>();
            previous.put(chat.BUSINESS.getId(), messages);
        }

        // Chooses the line inserted at index 0. An image or card with no text gets the formatted
        // image-attached string with the agent, and carousel and form smart actions get fixed
        // phrases. HSL-based JSON gets its model's text, and anything else gets its readable text
        // with emojis and HTML removed.
        if (chat.READABLE_TEXT.equalsIgnoreCase("") && SmartActionsHelper.hasImageOrCard(chat)) {
            messages.add(0, String.format(Locale.ENGLISH, Resources.getString(context, R.string.image_attached), chat.AGENT));
        } else if (SmartActionsHelper.getSmartActionType(chat) != null && SmartActionsHelper.getSmartActionType(chat).equals(SmartActionsHelper.Actions.CAROUSEL
                .key)) {
            messages.add(0, "Here are a few options");
        } else if (SmartActionsHelper.getSmartActionType(chat) != null && SmartActionsHelper.getSmartActionType(chat).equals(SmartActionsHelper.Actions.FORM
                .key)) {
            messages.add(0, "We need a few details");
        } else if(IOUtils.isHSLBasedJson(chat.MESSAGE)) {
            WelraroSingleton instance = WelraroSingleton.INSTANCE;
            // Stores the parsed model for this chat. getPendingIntentForHSLChats later reads it
            // back by chat id, so this must run before the actions are built.
            BaseSmartActionModel storedModel = instance.storeHslModelForChatAndGetBack(chat);
            messages.add(0, StringUtils.removeEmojisAndHtml(storedModel.getText()));
        } else {
            String readableText = chat.READABLE_TEXT;
            messages.add(0, StringUtils.removeEmojisAndHtml(readableText));
        }

        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.welraro_icon));

            int smallImage = chat.getBusiness().getBusinessNotificationIconResource();
            builder.setSmallIcon(smallImage);
            // The color is read from the app's manifest meta-data as a color resource id. A value
            // of -1 marks it as absent, including when the app has no meta-data bundle, and then
            // no color is set.
            int applicationColor = metaData != null ? metaData.getInt("welraro_notification_color", -1) : -1;
            if (applicationColor != -1) {
                builder.setColor(Resources.getColor(context, applicationColor));
            }
            // The title is the business name. It, the icons and the color are all set inside this
            // try block, so if the package lookup throws, none of them are set.
            title = chat.getBusiness().getName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds MessagingActivity's declared parent activities beneath it, so pressing back from a
        // chat opened through the notification returns through those parents.
        stackBuilder.addParentStack(MessagingActivity.class);

        // Making notification default based on preferences
        int defaults = 0;
        // Sound and vibration bits are each added only when the user's preference allows it and
        // the chat has no no-alert flag. With both allowed, defaults becomes DEFAULT_SOUND |
        // DEFAULT_VIBRATE; with neither, it stays 0 and the notification is silent.
        if (Preferences.getNotificationsSound() && !SmartActionsHelper.hasNoAlert(chat)) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }

        if (Preferences.getNotificationsVibration() && !SmartActionsHelper.hasNoAlert(chat)) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        //Sets notification default based on preferences choosen by the user.
        builder.setDefaults(defaults);

        intent = new Intent(context, MessagingActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MessagingActivity forward,
        // removing activities above it, and hands it this intent instead of creating another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(BusinessTable.ID_DATABASE, chat.BUSINESS.getId());
        intent.putExtra("from", "Notification");
        if (chat.pushExtras != null) {
            intent.putExtras(chat.pushExtras);
        }

        stackBuilder.addNextIntent(intent);
        // The request code is the business id, so each business has its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras when a newer message arrives for the same
        // business.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(chat.getBusiness().getId(), PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Functions.logD(this, "Firing notification for business:" + chat.BUSINESS.getId());

        // This builds reply option for Android Wear
        RemoteInput voiceReply = new RemoteInput.Builder(EXTRA_VOICE_REPLY).build();

        // Pending intent begins
        Intent voiceReplyIntent = new Intent(context, VoiceReplyService.class);
        voiceReplyIntent.putExtra(BusinessTable.ID_DATABASE, chat.BUSINESS.getId());
        // Also keyed by business id, so a business's voice-reply PendingIntent is reused and
        // refreshed with each new notification.
        PendingIntent voiceReplyPendingIntent = PendingIntent.getService(context, chat.BUSINESS.getId(), voiceReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Action starts
        NotificationCompat.Action replyFromNotification = new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, "Reply", voiceReplyPendingIntent)
                .addRemoteInput(voiceReply).build();

        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        // Only the first matching branch adds a visible action, in this order: call, SMS, payment,
        // HSL button, then thumbs-up for chats without an image or card. So a notification carries
        // at most one such action.
        String callNumber = SmartActionsHelper.hasCallSmartAction(chat);
        if (callNumber != null) {
            Intent callServiceintent = new Intent(context, CallService.class);
            // A random request code keeps each call PendingIntent distinct, so a newer
            // notification's call action does not overwrite an older one.
            int callID = new Random().nextInt();
            callServiceintent.putExtra("phone_number", callNumber);
            callServiceintent.putExtra(BusinessTable.ID_DATABASE, chat.BUSINESS.getId());
            PendingIntent callPendingIntent = PendingIntent.getService(context, callID, callServiceintent, 0);
            NotificationCompat.Action callNowFromNotification = new NotificationCompat.Action(R.drawable.ic_call, "Call", callPendingIntent);
            builder.addAction(callNowFromNotification);
        } else if (SmartActionsHelper.hasTextSmartAction(chat) != null) {
            int textID = new Random().nextInt();
            // hasTextSmartAction is called again to get the bundle holding the number and message
            // text, and the null check guards that second result.
            Bundle smsBundle = SmartActionsHelper.hasTextSmartAction(chat);
            if (smsBundle != null) {
                Intent textServiceIntent = new Intent(context, SendTextService.class);
                textServiceIntent.putExtra("phone_number", smsBundle.getString("phone_number"));
                textServiceIntent.putExtra(ChatTable.MESSAGE, smsBundle.getString(ChatTable.MESSAGE));
                textServiceIntent.putExtra(BusinessTable.ID_DATABASE, chat.BUSINESS.getId());
                PendingIntent textPendingIntent = PendingIntent.getService(context, textID, textServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action sendTextIntent = new NotificationCompat.Action(R.drawable.ic_message_notification_icon, "Send SMS", textPendingIntent);
                builder.addAction(sendTextIntent);
            }
        } else if (SmartActionsHelper.hasPaymentSmartAction(chat)) {
            // Opens the chat directly to complete the payment smart action attached to this
            // message.
            PendingIntent pendingIntentForPayment = getPendingIntentForPaymentSmartAction(chat);
            NotificationCompat.Action sendTextIntent = new NotificationCompat.Action(R.drawable.ic_rupee_notification, "Pay Now", pendingIntentForPayment);
            builder.addAction(sendTextIntent);
        } else if(IOUtils.isHSLBasedJson(chat.MESSAGE)) {
            // The result is null when the HSL model yields no usable button, and then no action is
            // added.
            NotificationCompat.Action action = getPendingIntentForHSLChats(stackBuilder);
            if(action != null) {
                builder.addAction(action);
            }
        } else if (!SmartActionsHelper.hasImageOrCard(chat)) {
            NotificationCompat.Action likeFromNotification = createLikeNotificationAction();
            builder.addAction(likeFromNotification);
        }

        // The reply action is added only through the wearable extender, so it is offered on
        // wearables and not among the phone's action buttons.
        wearableExtender.addAction(replyFromNotification);
        builder.extend(wearableExtender);

        String category = NotificationCompat.CATEGORY_MESSAGE;
        builder.setCategory(category);

        builder.setContentTitle(title);
        builder.setPriority(Notification.PRIORITY_HIGH);

        String agentName = chat.getAgentName();

        // With one stored line, the collapsed text shows that message. Otherwise it shows a count:
        // three stored lines give "3 new messages" after the agent name.
        if (messages.size() == 1) {
            builder.setContentText(StringUtils.getLine(context, agentName, messages.get(messages.size() - 1), "fonts/Roboto/Medium.ttf"));
        } else {
            builder.setContentText(StringUtils.getLine(context, agentName, messages.size() + " new messages", "fonts/Roboto/Medium.ttf"));
        }

        // Image and card chats post nothing here. The URL comes from the smart action's second
        // parameter, and the card listener posts the notification once the download finishes.
        if (SmartActionsHelper.hasImageOrCard(chat)) {
            List<?> parameters = SmartActionsHelper.getSmartActionParameters(chat);
            String url = (String) parameters.get(1);
            Image.with(context, card)
                    .download(url);
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

            String texts = "";
            // Lines are stored newest first, so reading index total - i - 1 lists them oldest to
            // newest. With lines [c, b, a], i = 0, 1, 2 reads indices 2, 1, 0 and gives a, b, c.
            for (int i = 0, total = messages.size(); i < total; i++) {
                String message = messages.get(total - i - 1);
                texts += StringUtils.getLine(context, agentName, message + "\n", "fonts/Roboto/Medium.ttf");
            }

            style.setBigContentTitle(title);
            style.bigText(texts);
            // The summary line shows the business name in bold before the count of stored lines.
            style.setSummaryText(getLine(chat.BUSINESS, messages.size() + " new messages"));
            builder.setStyle(style);

            // Posted under the business id, replacing any earlier notification for this business
            // and matching the id that clear() cancels.
            notificationManager.notify(chat.BUSINESS.getId(), builder.build());
        }
    }

    /**
     * Builds the thumbs-up action that starts LikeService with the business id and push extras. A
     * random request code keeps its PendingIntent separate from other notifications' like actions.
     */
    private NotificationCompat.Action createLikeNotificationAction() {
        // Pending intent begins
        Intent thumbsUpServiceintent = new Intent(context, LikeService.class);
        thumbsUpServiceintent.putExtra(BusinessTable.ID_DATABASE, chat.BUSINESS.getId());

        if (chat.pushExtras != null) {
            thumbsUpServiceintent.putExtras(chat.pushExtras);
        }

        int thumbsUpId = new Random().nextInt();

        PendingIntent likePendingIntent = PendingIntent.getService(context, thumbsUpId, thumbsUpServiceintent, PendingIntent.FLAG_UPDATE_CURRENT);
        String actions = context.getString(R.string.okay);
        return new NotificationCompat.Action.Builder(R.drawable.ic_thumb, actions, likePendingIntent).build();
    }

    /**
     * Turns the stored HSL model into at most one notification action, and only for BUTTON models.
     * Items are scanned in order and the first that yields an action wins: a text-only item
     * reopens the chat with the payload's extras, a launch-channel item deep-links into the
     * payload's business, and a call item starts CallService. Other allowed app actions deep-link
     * without extras, items whose deep link resolves to null are skipped, and null is returned
     * when nothing matches.
     */
    private NotificationCompat.Action getPendingIntentForHSLChats(TaskStackBuilder stackBuilder) {
        WelraroSingleton instance = WelraroSingleton.INSTANCE;
        BaseSmartActionModel model = instance.getHslModelForChat(chat.getId());
        if(model.getType().compareTo(BaseSmartActionModel.SmartActionType.BUTTON) == 0) {
            List<Actionable> actionables = HslUtils.getSmartActionItems(model);
            Random random = new Random();
            for(Actionable actionable : actionables) {
                if(actionable.getType().compareTo(Actionable.ActionType.TEXT_ONLY) == 0) {
                    MessageBasedPayload payload = (MessageBasedPayload) actionable.getPayload();
                    Intent pendingIntent = new Intent(context, MessagingActivity.class);
                    pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    pendingIntent.putExtra(BusinessTable.ID_DATABASE, chat.BUSINESS.getId());
                    pendingIntent.putExtra("from", "Notification");
                    pendingIntent.putExtra("fromAction", true);
                    pendingIntent.putExtra("gogo_message", payload.getGogoMessage());
                    pendingIntent.putExtra("athena_message", payload.getAthenaSmartAction());
                    pendingIntent.putExtra("note_message", payload.getLink());
                    pendingIntent.putExtra("question", payload.getMessage());
                    if (chat.pushExtras != null) {
                        pendingIntent.putExtras(chat.pushExtras);
                    }

                    // Appended to the same stack that already holds the content intent, so this
                    // action opens the chat with the payload extras on top of that stack.
                    // FLAG_ONE_SHOT lets this PendingIntent fire only once.
                    stackBuilder.addNextIntent(pendingIntent);
                    PendingIntent textPendingIntent = stackBuilder.getPendingIntent(random.nextInt(),
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action textAction = new NotificationCompat.Action.Builder(0, actionable.getActionableText(), textPendingIntent).build();
                    return textAction;
                } else if(actionable.getType().compareTo(Actionable.ActionType.APP_ACTION) == 0
                        && needToAddDeeplinkAction(actionable.getUri())) {
                    // The lowercased action name selects the deep link, the payload's via-name
                    // picks the target business, and the bundle carries the message extras. The
                    // button uses that business's notification icon.
                    if(actionable.getUri() == Actionable.Action.LAUNCH_CHANNEL) {
                        BusinessBasedPayload payload = (BusinessBasedPayload) actionable.getPayload();
                        String businessTag = payload.getViaName();
                        int id = random.nextInt();
                        Bundle bundle = new Bundle();
                        bundle.putString("gogo_message", payload.getGogoMessage());
                        bundle.putString("question", payload.getMessage());
                        bundle.putString("note_message", payload.getLink());
                        bundle.putString("athena_message", payload.getAthenaSmartAction());
                        TaskStackBuilder deeplinkIntents = IntentUtils.getDeeplinkIntents(context, actionable.getUri().toString().toLowerCase(),
                                businessTag, bundle);

                        if(deeplinkIntents != null) {
                            PendingIntent linkIntent = deeplinkIntents.getPendingIntent(id, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Action action = new NotificationCompat.Action.Builder(Business.getBusinessNotificationIconResource(businessTag),
                                    actionable.getActionableText(),
                                    linkIntent).build();
                            Business business = new Business(businessTag);
                            return action;
                        }

                    } else {
                        // For a call item, the payload's message text is used as the phone number,
                        // and the action starts CallService like the call smart action in show().
                        if(actionable.getUri() == Actionable.Action.CALL) {
                            MessageBasedPayload payload = (MessageBasedPayload) actionable.getPayload();
                            String callNumber = payload.getMessage();
                            Intent callServiceintent = new Intent(context, CallService.class);
                            int callID = new Random().nextInt();
                            callServiceintent.putExtra("phone_number", callNumber);
                            callServiceintent.putExtra(BusinessTable.ID_DATABASE, chat.BUSINESS.getId());
                            PendingIntent callPendingIntent = PendingIntent.getService(context, callID, callServiceintent, 0);
                            String actions = context.getString(R.string.smart_action_call);
                            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_call, actions, callPendingIntent);

                            return action;
                        }

                        // Any other allowed action becomes a deep link built from its lowercased
                        // name with no business tag. Its button has no icon (0).
                        TaskStackBuilder deeplinkIntents = IntentUtils.getDeeplinkIntents(context, actionable.getUri().toString().toLowerCase(), null);
                        if(deeplinkIntents != null) {
                            int id = random.nextInt();
                            PendingIntent linkIntent = deeplinkIntents.getPendingIntent(id, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Action linkAction = new NotificationCompat.Action.Builder(0,
                                    actionable.getActionableText(),
                                    linkIntent).build();

                            return linkAction;

                        }
                    }
                }
            }

        }

        return null;
    }

    /**
     * Add styling to fonts used in notifications
     *
     * @param business The {@link Business}  from whom the notification is
     * @param message  The message to be shown in the {@link co.welraro.sdk.widget.TypefaceSpan}
     * @return The {@link SpannableString} with the {@link co.welraro.sdk.widget.TypefaceSpan} used for notifications
     */
    private SpannableString getLine(Business business, String message) {
        // For business "Shop" and message "2 new messages", this gives "Shop: 2 new messages".
        // Both spans run from 0 to name length + 1 = 5, covering "Shop:", so the name and colon
        // appear bold in the medium font.
        SpannableString titleLine = new SpannableString(String.format(Locale.ENGLISH, "%s: %s", business.getName(), message));
        titleLine.setSpan(new TypefaceSpan(context, "fonts/Roboto/Medium.ttf"), 0, business.getName().length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleLine.setSpan(new StyleSpan(Typeface.BOLD), 0, business.getName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleLine;
    }

    /**
     * Image loading is asynchronous. This is the interface which is to be implemented to load image from url
     */
    private ImageLoadListener card = new ImageLoadListener() {
        @Override
        public void imageLoadingStarted() {

        }

        @Override
        public void imageLoaded(Bitmap bitmap) {
            // Uses the title set by show(). The summary is the image-attached string with the
            // agent when the chat has no readable text, otherwise the text itself, and the
            // notification is posted under the business id.
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            style.setBigContentTitle(title);
            if (chat.READABLE_TEXT.equalsIgnoreCase("")) {
                style.setSummaryText(String.format(Locale.ENGLISH, Resources.getString(context, R.string.image_attached), chat.AGENT));
            } else {
                style.setSummaryText(chat.READABLE_TEXT);
            }
            builder.setStyle(style);
            notificationManager.notify(chat.BUSINESS.getId(), builder.build());
        }

        @Override
        public void imageLoadingError() {

        }

        @Override
        public void onLoadCancelled() {

        }
    };

    /**
     * Opens MessagingActivity directly, without the back stack. The payment smart action, chat id
     * and business id are nested in a "data" bundle, alongside redirect and wallet-fetch flags,
     * and a random request code gives each payment action its own PendingIntent.
     */
    private PendingIntent getPendingIntentForPaymentSmartAction(Chat chat) {
        PaymentSmartAction paymentSmartAction = ChatUtils.getPaymentSmartAction(chat);
        Intent launchMessagingActivityIntent = new Intent(context, MessagingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_payment_smart_action", paymentSmartAction);
        bundle.putString("intent_extra_chat_id", chat.getId());
        bundle.putInt(BusinessTable.ID_DATABASE, chat.getBusiness().getId());
        launchMessagingActivityIntent.putExtra("data", bundle);
        launchMessagingActivityIntent.putExtra("app_redirect", true);
        launchMessagingActivityIntent.putExtra("fetch_wallet", true);
        launchMessagingActivityIntent.putExtra(BusinessTable.ID_DATABASE, chat.getBusiness().getId());
        int payID = new Random().nextInt();
        return PendingIntent.getActivity(context, payID, launchMessagingActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The app actions that may become notification buttons. For any other action the caller skips
     * that item and moves to the next one.
     */
    private boolean needToAddDeeplinkAction(Actionable.Action action) {
        switch (action) {
            case SELF_SERVE_RECHARGE:
            case RECHARGE:
            case REFERRAL:
            case ELECTRICITY:
            case DTH:
            case PROFILE:
            case WALLET:
            case WALLET_HISTORY:
            case TRANSACTION_HISTORY:
            case SAVED_ADDRESSES:
            case LAUNCH_CHANNEL:
            case CALL:
                return true;
            default:
                return false;
        }
    }
}
