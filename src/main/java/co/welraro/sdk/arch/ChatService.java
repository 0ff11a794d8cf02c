/*
 * Receives, stores, dispatches and sends chat messages through static helpers on an Android
 * Service whose own lifecycle methods do nothing. Unread-sync and push results reach the private
 * messageReceived, while automated and task auto-response results are handed to
 * AutomatedMessageReceiver. messageReceived logs analytics, drops undisplayable or unparsable
 * content, marks each chat read or unread and fans it out to listeners, a broadcast and
 * notifications. The registered listener list and the current business are shared static state,
 * and together they decide read status and whether a notification appears. Outgoing messages are
 * stored as sending before the request, and are flipped to failed if building it throws a
 * JSONException.
 */
package co.welraro.sdk.arch;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.tasks.BackoffScheduler;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.Helper;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.database.table.FormsTable;
import co.welraro.sdk.events.SyncUnreadComplete;
import co.welraro.sdk.extensible.WelraroChatReceiver;
import co.welraro.sdk.messaging.MessagingActivity;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.BusinessBasedPayload;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.button.ButtonData;
import co.welraro.sdk.model.receipt.ReceiptModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.Tab;
import co.welraro.sdk.model.tabbedList.TabbedAnalytics;
import co.welraro.sdk.model.tabbedList.TabbedListData;
import co.welraro.sdk.model.tabbedList.TabbedListModel;
import co.welraro.sdk.notification.Notifications;
import co.welraro.sdk.preferences.Cache;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.retrofitServices.GetAutomatedMessagesRequest;
import co.welraro.sdk.retrofitServices.GetMessagesRequest;
import co.welraro.sdk.retrofitServices.GetPushMessagesRequest;
import co.welraro.sdk.retrofitServices.GetTaskAutoResponseRequest;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.HslUtils;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.chromeCustomTabs.CustomTabs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Helper functions to send, receive and parse chats.
 */
public class ChatService extends Service {
    /**
     * A Class object rather than a string serves as the log tag passed to Functions.logD.
     */
    private static final Class TAG = ChatService.class;

    /**
     * Despite the name, this token triggers a wallet balance refresh when it appears anywhere in
     * an incoming message, not only at its end.
     */
    private static final String UPDATE_BALANCE_TRIGGER_SUFFIX = "{update_wallet}";

    /**
     * The business whose conversation counts as open. messageReceived compares it with a chat's
     * business by via name, ignoring case, to choose read or unread. shouldNotify and
     * receiveAutomatedMessage compare it by id instead.
     */
    private static Business mBusiness;
    /**
     * Public, mutable and static. Every on... dispatcher below iterates it in registration order,
     * and its emptiness also decides read status and notification.
     */
    public static List<ChatListener> CHAT_LISTENERS = new ArrayList<>();

    /**
     * Sets the current business without touching the listener list.
     */
    public static void setBusiness(Business business) {
        mBusiness = business;
    }

    /**
     * A duplicate listener is not added twice, but the current business is overwritten on every
     * call, so the last caller's business wins.
     */
    public static void addChatListener(ChatListener listener, Business business) {
        if (!CHAT_LISTENERS.contains(listener))
            CHAT_LISTENERS.add(listener);
        mBusiness = business;
    }

    public static void removeChatListener(ChatListener listener) {
        // The current business is cleared only once no listeners remain.
        CHAT_LISTENERS.remove(listener);
        if (CHAT_LISTENERS.isEmpty())
            mBusiness = null;
    }

    /**
     * Only the typing-status state is torn down here. Listeners and the current business stay as
     * they are.
     */
    public static void logout() {
        TypingStatusManager.destroy();
    }

    /**
     * The result is false only when the chat's smart action type is the location action and
     * location sharing is off. Any other action type gives true. An exception also gives true,
     * including the one thrown when the type is null and equals is called on it.
     */
    public static boolean showSmartLocation(Chat chat) {
        boolean showSmartLocation = true;

        try {
            showSmartLocation = Preferences.isLocationSharingOn();
            String actionType = co.welraro.sdk.smartaction.SmartActionsHelper.getSmartActionType(chat);
            if (!actionType.equals(co.welraro.sdk.smartaction.SmartActionsHelper.Actions.LOCATION.key))
                showSmartLocation = true;
        } catch (Exception e) {
            e.printStackTrace();
            showSmartLocation = true;
        }


        return showSmartLocation;
    }

    /**
     * The spelling of this name is part of its public signature. It acts only when the singleton
     * has a current business and the message is HSL JSON. Only button-type models are forwarded.
     */
    public static void silentMessageRecieved(Chat chat) {
        if (WelraroSingleton.INSTANCE.getBusiness() != null) {
            Business currentBusiness = WelraroSingleton.INSTANCE.getBusiness();
            // String.matches treats the chat's via name as a regular expression, and that
            // expression must match the whole current via name. It is not a plain equality check.
            if (IOUtils.isHSLBasedJson(chat.MESSAGE) && currentBusiness.getViaName().matches(chat.getBusiness().getViaName())) {
                BaseSmartActionModel baseSmartActionModel = HslUtils.getSmartActionModel(chat.MESSAGE);
                if (baseSmartActionModel.getType() == BaseSmartActionModel.SmartActionType.BUTTON) {
                    ButtonData buttonData = (ButtonData) baseSmartActionModel.getData();
                    handelButtonSmartAction(chat.getBusiness().getViaName(), buttonData);
                }
            }
        }
    }

    /**
     * Only the first actionable of the button is examined. A launch-channel action reopens
     * MessagingActivity only if the payload's via name equals the active one and a custom tab is
     * currently visible.
     */
    private static void handelButtonSmartAction(String activeViaName, ButtonData data) {
        Actionable actionable = data.getItems().get(0);
        if (actionable.getUri() == co.welraro.sdk.model.Actionable.Action.LAUNCH_CHANNEL) {
            BusinessBasedPayload businessBasedPayload = (BusinessBasedPayload) actionable.getPayload();
            if (activeViaName.equals(businessBasedPayload.getViaName()) && CustomTabs.isTabVisible()) {
                MessagingActivity.launch(Constants.getContext(), businessBasedPayload.getViaName(), "", null, true);
            }
        }
    }

    /**
     * The ordinary entry point. Chats arriving here are treated as not coming from the task box.
     */
    public static void messageReceived(Chat chat) {
        messageReceived(chat, false);
    }

    /**
     * Task-box chats whose form auto-opens are left unmarked and unstored by the listener branch
     * of messageReceived.
     */
    public static void chatFromTaskBoxReceived(Chat chat) {
        messageReceived(chat, true);
    }

    private static void messageReceived(Chat chat, boolean isFromTaskBox) {
        // Runs before any filtering, so even a chat that is later dropped still refreshes the
        // balance.
        if (chat.getMessage().contains(UPDATE_BALANCE_TRIGGER_SUFFIX)) {
            RetrofitUtils.updateWalletBalance();
        }

        SmartActionsHelper.performImplicitActionIfAny(chat);

        // Holds the form id from SmartActionsHelper.hasForm, where -1 means no form.
        int form = -1;
        boolean isFormAutoOpen = false;
        boolean shouldNotify = true;
        // Push extras with type "noalert" suppress the notification only. The chat is still
        // stored, dispatched and broadcast.
        if (chat.pushExtras != null && chat.pushExtras.getString("type") != null &&
                chat.pushExtras.getString("type").equals("noalert"))
            shouldNotify = false;

        //Obtained the HSLModel, hence the message is smart rich text.
        boolean isHslContent = false;

        // For HSL JSON the model is cached in the singleton and returned. Each model type gets its
        // own analytics event before the generic checks that follow.
        if (IOUtils.isHSLBasedJson(chat.MESSAGE)) {
            isHslContent = true;
            BaseSmartActionModel hslModel = WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(chat);

            switch (hslModel.getType()) {
                case BUTTON:
                    ButtonData buttonData = (ButtonData) hslModel.getData();
                    AnalyticsUtils.logSmartActionActivityForHslShown(chat,
                            buttonData.getItems());
                    break;
                case CAROUSEL:
                    int carouselSize = HslUtils.getCarouselItems(hslModel).size();
                    AnalyticsUtils.logEventCarouselShown(
                            chat.getBusiness().getName(),
                            carouselSize);
                    break;
                case TAB_LIST:
                    TabbedListData tabbedData = ((TabbedListModel) hslModel).getData();
                    Tab[] tabsData = tabbedData.getTabs();

                    // A tab list with no tabs ends processing here. The chat is then never stored,
                    // dispatched, broadcast or notified.
                    if (tabsData == null || tabsData.length == 0) return;

                    // The analytics block joins titles and prices with "," but list-element counts
                    // with ", ".
                    TabbedAnalytics analytics = tabbedData.getAnalytics();
                    AnalyticsUtils.logTabListShown(
                            analytics.getCategory(),
                            analytics.getNumber_Of_Tabs(),
                            TextUtils.join(",", analytics.getTitles()),
                            TextUtils.join(", ", analytics.getNumber_Of_List_Elements()),
                            TextUtils.join(",", analytics.getPrice()));
                    break;
                case RECEIPT:
                    ReceiptModel receiptModel = (ReceiptModel) hslModel;
                    AnalyticsUtils.logOrderActivity(receiptModel, chat.getBusiness().getName());
                    break;
                case TEXT:
                    // HSL text models with empty text are not notified, and "noalert" still holds.
                    shouldNotify = shouldNotify && !StringUtils.isEmpty(hslModel.getText());
                    break;
            }
        }

        // The four flags plus isHslContent decide whether the chat has anything displayable at
        // all.
        boolean isText = !chat.READABLE_TEXT.isEmpty();
        boolean isImageOrCard = co.welraro.sdk.smartaction.SmartActionsHelper.hasImageOrCard(chat);
        boolean hasForms = co.welraro.sdk.smartaction.SmartActionsHelper.hasForm(chat) != -1;
        boolean hasTaskBox = co.welraro.sdk.smartaction.SmartActionsHelper.hasTaskBox(chat);

        // For example, a non-HSL chat with empty readable text, no image or card, no form and no
        // task box is dropped without being stored.
        if (!isHslContent && !isText && !isImageOrCard && !hasForms && !hasTaskBox)
            return;

        // The explicit action type is kept for later, where the LINK case is handled in the else
        // branch below.
        String actionType = co.welraro.sdk.smartaction.SmartActionsHelper.hasExplicitSmartAction(chat);
        if (actionType != null) {
            if (actionType.equals(co.welraro.sdk.smartaction.SmartActionsHelper.Actions.PAYMENT.key)) {
                RetrofitUtils.updateWalletBalance();
            }

            AnalyticsUtils.logSmartActionActivity(chat, "Shown");

            // Returns only for a location action while location sharing is off, so such chats are
            // neither stored nor shown.
            if (!showSmartLocation(chat))
                return;
        }

        // For a carousel action, every "{carousel}" token is stripped so the rest parses as JSON,
        // and a single prefix is put back. For example, "{carousel}{\"items\":[a,b]}" parses, logs
        // a size of 2 and is restored unchanged. Malformed JSON drops the chat entirely.
        if (co.welraro.sdk.smartaction.SmartActionsHelper.getSmartActionType(chat) != null && co.welraro.sdk.smartaction.SmartActionsHelper.getSmartActionType(chat).equals(co.welraro.sdk.smartaction.SmartActionsHelper.Actions.CAROUSEL.key)) {
            JsonParser parser = new JsonParser();

            String carouselMessageJson = chat.MESSAGE.replace("{carousel}", "");

            try {
                JsonObject carouselMessage = parser.parse(carouselMessageJson).getAsJsonObject();

                // replacing back {carousel} in front of the message
                chat.MESSAGE = "{carousel}" + carouselMessageJson;
                AnalyticsUtils.logEventCarouselShown(
                        chat.getBusiness().getName(),
                        carouselMessage.get("items").getAsJsonArray().size());
            } catch (JsonParseException e) {
                return;
            }
        }

        // Stays null unless the chat references a form. It is passed to listeners only when that
        // form auto-opens.
        Form FORM = null;

        // An unknown form id ends processing. A known form is logged and removes earlier form
        // chats of the same business, so only the newest form message remains.
        if ((form = co.welraro.sdk.smartaction.SmartActionsHelper.hasForm(chat)) != -1) {
            FORM = FormsTable.getFormById(form, true);
            if (FORM == null)
                return;
            isFormAutoOpen = FORM.isAutoOpen();
            AnalyticsUtils.logFormFieldTypes(FORM, chat.BUSINESS.getName(), false);
            ChatTable.deletePreviousForms(chat.BUSINESS.getId());
        } else if (actionType != null && actionType.equals(co.welraro.sdk.smartaction.SmartActionsHelper.Actions.LINK.key)) {
            // The LINK branch is reached only when no form matched. A null result from
            // setAppropriateLinkAction drops the chat.
            chat = co.welraro.sdk.smartaction.SmartActionsHelper.setAppropriateLinkAction(chat);
            if (chat == null) {
                return;
            }
        }

        Functions.logD(TAG, "Chat Service checking");

        try {
            // Read status depends on listeners. It is read only if some listener is registered and
            // the chat's via name equals the current business's, ignoring case. Every other stored
            // chat is unread.
            if (!CHAT_LISTENERS.isEmpty()) {
                // Listener exists. Mark chat as READ if it belongs to the current business.
                if (isFromTaskBox && isFormAutoOpen) {
                    // Don't mark chat originating from TaskBox READ
                } else if (mBusiness != null && chat.BUSINESS.getViaName().equalsIgnoreCase(mBusiness.getViaName())) {
                    Functions.logD(TAG, "Message received, listener exists for company: " + mBusiness.getName());
                    chat.markAsRead(true).store();
                } else {
                    // Listener was registered for a different business. So, this chat should be
                    // marked UNREAD and broadcasts used to propagate UI changes.
                    chat.markAsRead(false).store();
                }

                // previouslyExists keeps already-stored chats from being counted, dispatched or
                // notified again. The store and the broadcast still happen for them.
                if (!chat.previouslyExists) {
                    Analytics.log("Message_Received")
                            .addPair("Business_Name", chat.BUSINESS.getViaName())
                            .addPair("Attachment", co.welraro.sdk.smartaction.SmartActionsHelper.getSmartActionType(chat))
                            .addPair("Hour", new GregorianCalendar().get(Calendar.HOUR_OF_DAY))
                            .send();

                    // Signal new incoming message to all listeners
                    if (isFormAutoOpen) {
                        // An auto-open form goes to a separate callback so listeners receive the
                        // form together with the chat.
                        onAutoOpenMessageReceived(chat, FORM);
                    } else {
                        onMessageReceived(chat);
                    }
                }
            } else {
                Functions.logD(TAG, "Message received, listener doesn't exist at all");
                // Listener doesn't exist. So, mark chat as UNREAD. Notification should be shown.
                chat.markAsRead(false).store();
            }

            // The broadcast runs for every chat that reaches this point, whether or not listeners
            // exist or the chat is new.
            WelraroChatReceiver.broadcast(Constants.getContext(), chat);

            if (!chat.previouslyExists) {
                // Two gates must both pass. The current-business check must allow it, and the
                // local flag must not have been cleared by "noalert" or by empty HSL text.
                if (shouldNotify(chat)) {
                    if (shouldNotify) {
                        Notifications.with(Constants.getContext()).show(chat);
                    }
                }
            }

        } catch (NullPointerException e) {
            // The null checks only log the first null reference found. The chat is not retried,
            // and the steps after the failing one are skipped.
            e.printStackTrace();
            if (chat == null)
                Functions.logD(TAG, "Chat is null");
            else if (chat.BUSINESS == null)
                Functions.logD(TAG, "Chat.Business is null");
            else if (chat.BUSINESS.getViaName() == null)
                Functions.logD(TAG, "Chat.Business.ViaName is null");
            else if (mBusiness == null)
                Functions.logD(TAG, "mViaName is null");
        }
    }

    /**
     * These dispatchers call every listener on the caller's thread. The list is iterated directly,
     * so a listener that adds or removes listeners during the call would disturb the loop.
     */
    public static void onMessageReceived(Chat chat) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onMessageReceived(chat);
        }
    }

    public static void onAutoOpenMessageReceived(Chat chat, Form form) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onAutoOpenMessageReceived(chat, form);
        }
    }

    public static void onTypingStatusChanged(boolean status) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onTypingStatusChanged(status);
        }
    }

    public static void onDelete(Chat chat) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onDelete(chat);
        }
    }

    public static void onRetry(Chat chat) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onRetry(chat);
        }
    }

    public static void onMessageSendingStarted(Chat chat) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onMessageSendingStarted(chat);
        }
    }

    public static void onMessageSendingFailed(Chat chat) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onMessageSendingFailed(chat);
        }
    }

    public static void onMessageIDChanged(String oldID, Chat newChat) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onMessageIDChanged(oldID, newChat);
        }
    }

    public static void onMessageSent(Chat chat) {
        for (ChatListener listener : CHAT_LISTENERS) {
            listener.onMessageSent(chat);
        }
    }

    /**
     * Compiles the regex case-insensitive, multiline and dot-all, then collects a MatchResult for
     * each successive non-overlapping match. Text with no match yields an empty list.
     */
    private static List<MatchResult> getMatchersForText(String text, String regex) {
        Pattern phoneNumberPattern = Pattern.compile(
                regex,
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

        Matcher matcher = phoneNumberPattern.matcher(text);

        List<MatchResult> matches = new ArrayList<MatchResult>();

        while (matcher.find()) {
            MatchResult match = matcher.toMatchResult();

            // Add all the matching patterns to the List that we should be returning.
            matches.add(match);
        }
        return matches;
    }

    /**
     * The single-argument form also logs the chat through ChatLog after processing.
     */
    public static void receiveAutomatedMessage(Chat chat) {
        receiveAutomatedMessage(chat, true);
    }

    public static void receiveAutomatedMessage(Chat chat, boolean log) {
        // Always processed as a non-task-box chat. A chat that messageReceived drops is still
        // subject to the typing reset and the log below.
        messageReceived(chat, false);

        // If this message is from current business, then remove typing status
        if (!CHAT_LISTENERS.isEmpty() && mBusiness != null && chat.BUSINESS != null && mBusiness.getId() == chat.BUSINESS.getId())
            onTypingStatusChanged(false);

        if (log) {
            try {
                new ChatLog(Constants.getContext(), Preferences.getUserId(), chat).log();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When no callback is given, a default one records a KPI event. The failure reason is "No
     * Internet Connection" if the network is unavailable at failure time, and "Other" otherwise.
     */
    public static void sendTaskFormMessage(final Chat taskChat, Callback<JsonArray> callback) {
        if (callback == null) {
            callback = new Callback<JsonArray>() {
                @Override
                public void success(JsonArray jsonArray, Response response) {
                    Analytics.log("Message_Sending_Attempted")
                            .addPair("Channel_Name", taskChat.BUSINESS.getName())
                            .addPair("Was_Successful", true)
                            .addPair("Message_Type", "Task")
                            .isKpi()
                            .send();
                }

                @Override
                public void failure(RetrofitError error) {
                    String reason = "Other";
                    if (!Functions.isNetworkAvailable(Constants.getContext()))
                        reason = "No Internet Connection";
                    Analytics.log("Message_Sending_Attempted")
                            .addPair("Channel_Name", taskChat.BUSINESS.getName())
                            .addPair("Was_Successful", false)
                            .addPair("Message_Type", "Task")
                            .addPair("Failure_Reason", reason)
                            .isKpi()
                            .send();
                }
            };
        }
        try {
            // This two-argument ChatLog form takes no context, unlike the other uses in this
            // class.
            new ChatLog(Preferences.getUserId(), taskChat)
                    .logTaskBox(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendMessage(Chat c) {
        sendMessage(c, true);
    }

    /**
     * Logs the chat with the storing flag false and the caller's log type. It skips the local
     * store and the listener notifications done by sendMessage.
     */
    public static void sendMessageWithoutStoring(Chat chat, int logType) {
        try {
            new ChatLog(Constants.getContext(), Preferences.getUserId(), chat, false, logType).log();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when nothing is listening, no business is current, or the chat belongs to a different
     * business id than the current one.
     */
    public static boolean shouldNotify(Chat chat) {
        return (CHAT_LISTENERS.isEmpty()
                || mBusiness == null
                || mBusiness.getId() != chat.BUSINESS.getId()
        );
    }

    /**
     * The service keeps no per-instance state. All work happens in the static methods.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    /**
     * Starts a fresh sync with a backoff count of 0 unless the database helper reports it is
     * updating.
     */
    public static void syncUnreadMessages() {
        if (!Helper.getInstance().isUpdating()) {
            syncUnreadMessages(0);
        }
    }

    /**
     * Sync unread messages from welraro API.
     */
    public static void syncUnreadMessages(final int backoffCount) {
        // The stored sync time is in milliseconds but is sent in seconds. For example,
        // 1700000000123 becomes 1700000000.
        if (!Helper.getInstance().isUpdating()) {
            long since = Preferences.getSinceUnreadSync() / 1000;
            String userID = Preferences.getUserId();
            RestAdapter adapter = Constants.getRestAdapter(SDKValues.getApiBase());
            adapter.create(GetMessagesRequest.class).getMessages(
                    API.AUTHORIZATION,
                    userID, since,
                    new Callback<JsonArray>() {
                        @Override
                        public void success(JsonArray jResponse, Response response) {
                            // A successful sync clears the typing status for the current business
                            // and then tells listeners that typing stopped.
                            if (mBusiness != null)
                                TypingStatusManager.setStatus(mBusiness.getId(), false);
                            onTypingStatusChanged(false);
                            try {
                                JsonArray unreadIds = new JsonArray();

                                // An empty or null response still resets the backoff, advances the
                                // sync time and posts completion.
                                if (jResponse != null && jResponse.size() > 0) {
                                    JSONArray messages = new JSONArray(jResponse.toString());
                                    JsonParser parser = new JsonParser();

                                    for (int i = 0; i < messages.length(); i++) {
                                        JSONObject message = null;
                                        if (messages.getJSONObject(i) != null) {
                                            message = messages.getJSONObject(i);
                                            try {
                                                Chat unreadChat = new Chat(message);

                                                // A result of 0 means the chat was new, so it goes
                                                // through full processing. A result of 1 means it
                                                // already existed. Both add the id for the received
                                                // acknowledgement, and any other result is ignored.
                                                int isChatAlreadyExists = ChatTable.update(unreadChat);

                                                if (isChatAlreadyExists == 0) {
                                                    // Chat doesn't exist
                                                    messageReceived(unreadChat, false);
                                                    String id = unreadChat.id;
                                                    // The id string is parsed as a JSON element, so a
                                                    // numeric id like "123" becomes a JSON number in the
                                                    // array.
                                                    unreadIds.add(parser.parse(id));
                                                } else if (isChatAlreadyExists == 1) {
                                                    // Chat already exists
                                                    String id = unreadChat.id;
                                                    unreadIds.add(parser.parse(id));
                                                }
                                            } catch (NullPointerException npe) {
                                                npe.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // These steps run only if the whole parse loop finished without a
                                // JSONException. On such an exception, the next sync reuses the
                                // old time and no completion event is posted.
                                Preferences.setBackoffCount(0);
                                Preferences.setSinceUnreadSync(System.currentTimeMillis());
                                EventBus.getDefault().post(new SyncUnreadComplete().setComplete(true));

                                if (unreadIds.size() > 0)
                                    RetrofitUtils.markChatReceived(unreadIds);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A 500 neither retries nor posts completion. The fatal error is
                            // raised only when the current context is a WelraroActivity.
                            if (error.getResponse() != null && error.getResponse().getStatus() == 500) {
                                if (Constants.getContext() != null && Constants.getContext() instanceof WelraroActivity)
                                    Functions.throwFatalError();
                            } else {
                                // Other failures retry while backoffCount is 0 through 5,
                                // scheduled with task type 1. At 6 the sync gives up and posts
                                // completion, so waiting callers still finish.
                                if (backoffCount < 6) {
                                    BackoffScheduler.backoffAndRepeat(Constants.getContext(),
                                            BackoffScheduler.DEFAULT_DELAY, backoffCount, 1, null);
                                } else {
                                    EventBus.getDefault().post(new SyncUnreadComplete().setComplete(true));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Uses -1 as the form id, so no form chat is appended.
     */
    public static void getAutomatedMessages(Business business, String msgType, AutomatedMessageReceiver.TypingSpeed typingSpeed) {
        getAutomatedMessages(business, msgType, -1, typingSpeed);
    }

    public static void getAutomatedMessages(final Business business, final String msgType, final int form, final AutomatedMessageReceiver.TypingSpeed typingSpeed) {
        RestAdapter adapter = Constants.getRestAdapter(SDKValues.getApiBase());
        GetAutomatedMessagesRequest amr = adapter.create(GetAutomatedMessagesRequest.class);
        amr.getAutomatedMessages(API.AUTHORIZATION, business.getId(), Preferences.getUserId(), msgType, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray responseArray, Response response) {
                try {
                    Functions.logD(TAG, responseArray.toString());
                    JSONArray jsonArray = new JSONArray(responseArray.toString());
                    // The "Choose_Favorite" type also sets a preference flag, whatever the
                    // response contains.
                    if (msgType.equalsIgnoreCase("Choose_Favorite")) {
                        Preferences.setShownSecondMessage106(true);
                    }
                    Functions.logD(TAG, String.format(Locale.ENGLISH, "Automated messages received for message type %s: %d", msgType, jsonArray.length()));
                    Functions.logD(TAG, jsonArray.toString());

                    Chat lastChat = null;
                    JSONArray chatsJsonArray = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject chatObject = jsonArray.getJSONObject(i);
                        try {
                            JSONObject chatFields = chatObject.getJSONObject("fields");

                            // Only bodies containing the installed-auto-message token are passed
                            // through String.format. Format specifiers in such bodies are filled
                            // with the business name.
                            if (chatFields.getString("body").contains("{installed_auto_message}")) {
                                chatFields.put("body", String.format(Locale.ENGLISH, chatFields.getString("body"), business.getName()));
                            }

                            Chat chat = new Chat(chatObject.getJSONObject("fields"));
                            lastChat = chat;
                            // The "automated_" prefix keeps these ids apart from the "push_" ids
                            // used for push and task responses.
                            chat.id = "automated_" + chatObject.getString("pk");

                            chatsJsonArray.put(chat.toJSON());
                            // Records the time per message type and per business. It is written
                            // once for each parsed chat, so the last one's time remains.
                            Preferences.setLastAutoreceivedMessage(msgType, chat.BUSINESS.getId(), System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The appended form chat is built as "{form key}{id}" from the business. Its
                    // id is the last chat's id with "1" concatenated, and its sort id is one
                    // higher. For example, "automated_42" with sort 7 gives "automated_421" with
                    // sort 8. With no parsed chats, it keeps the constructor's id and sort id.
                    if (form != -1) {
                        Chat chat = new Chat("{" + co.welraro.sdk.smartaction.SmartActionsHelper.Actions.FORM.key + "}{" + form + "}", business, ChatTable.FROM_BUSINESS);
                        if (lastChat != null) {
                            chat.setId(lastChat.id + "1");
                            chat.setSortId(lastChat.getSortId() + 1);
                        }

                        chatsJsonArray.put(chat.toJSON());
                    }

                    // The 1000 passed here and the 3000 in getTaskAutoResponse are handed to
                    // AutomatedMessageReceiver along with the typing speed.
                    AutomatedMessageReceiver.receiveMessagesIn(Constants.getContext(), chatsJsonArray, 1000, typingSpeed);
                } catch (JSONException e) {
                    Analytics.onExceptionThrown(e, "JSONException Thrown while trying to read response. ");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Analytics.onExceptionThrown(error.getCause(), error.getMessage());
            }
        });
    }

    public static void getPushMessages(final String pushID, final Bundle extras) {
        // Skipped while the database is updating or when this push id was already seen. Neither
        // case retries.
        if (Helper.getInstance().isUpdating() || Cache.isDuplicatePush(pushID))
            return;

        RestAdapter adapter = Constants.getRestAdapter(SDKValues.getApiBase());
        GetPushMessagesRequest request = adapter.create(GetPushMessagesRequest.class);
        try {

            Callback<JsonArray> callback = new Callback<JsonArray>() {
                @Override
                public void success(JsonArray response, Response response2) {
                    try {
                        JSONArray messages = new JSONArray(response.toString());
                        Functions.logD(TAG, String.format(Locale.ENGLISH, "Push messages received for pushID %s: %d", pushID, messages.length()));
                        Functions.logD(TAG, messages.toString());
                        // The push id is remembered only when at least one message came back, so
                        // an empty response leaves it eligible again.
                        if (messages.length() > 0)
                            Cache.setLastPushReceived(pushID);
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);
                            try {
                                Chat chat = new Chat(message.getJSONObject("fields"));
                                chat.id = "push_" + message.getString("pk");
                                // Attaching the extras lets a "noalert" push type suppress the
                                // notification in messageReceived.
                                chat.pushExtras = extras;
                                // Passes false so push chats are not logged through ChatLog again.
                                receiveAutomatedMessage(chat, false);
                            } catch (NullPointerException npe) {
                                npe.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        Analytics.onExceptionThrown(e, "JsonException while parsing response");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Analytics.onExceptionThrown(error.getCause(), error.getMessage());
                }
            };

            request.getPushMessages(API.AUTHORIZATION, pushID, Preferences.getUserId(), callback);
        } catch (Exception e) {
            Analytics.onExceptionThrown(e, "Exception, probably while receiving API response, probably blank response");
        }
    }

    /**
     * Gets a message based on a queryID
     *
     * @param taskID Query ID for which to get the message
     */
    public static void getTaskAutoResponse(final int taskID, final int taskBackoffCount) {
        RestAdapter adapter = Constants.getRestAdapter(SDKValues.getApiBase());
        GetTaskAutoResponseRequest request = adapter.create(GetTaskAutoResponseRequest.class);

        Callback<JsonArray> callback = new Callback<JsonArray>() {
            @Override
            public void success(JsonArray response, Response response2) {
                try {
                    JSONArray messages = new JSONArray(response.toString());
                    Functions.logD(TAG, String.format(Locale.ENGLISH, "Push messages received for pushID %s: %d", taskID, messages.length()));
                    Functions.logD(TAG, messages.toString());

                    // An empty response does nothing and schedules no retry.
                    if (messages.length() > 0) {
                        JSONArray chatsJsonArray = new JSONArray();
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);
                            try {
                                Chat chat = new Chat(message.getJSONObject("fields"));
                                chat.id = "push_" + message.getString("pk");
                                chatsJsonArray.put(chat.toJSON());
                            } catch (NullPointerException npe) {
                                npe.printStackTrace();
                            }
                        }

                        AutomatedMessageReceiver.receiveMessagesIn(Constants.getContext(),
                                chatsJsonArray,
                                3000,
                                AutomatedMessageReceiver.TypingSpeed.MEDIUM);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Analytics.onExceptionThrown(e, "JsonException while parsing response for FAQs");
                    // Both a parse error and a request failure retry while taskBackoffCount is 0
                    // through 4. The retry uses task type 4 and carries the task id as a string.
                    if (taskBackoffCount < 5) {
                        BackoffScheduler.backoffAndRepeat(Constants.getContext(),
                                BackoffScheduler.DEFAULT_DELAY, taskBackoffCount, 4, "" + taskID);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (taskBackoffCount < 5) {
                    BackoffScheduler.backoffAndRepeat(Constants.getContext(),
                            BackoffScheduler.DEFAULT_DELAY, taskBackoffCount, 4, "" + taskID);
                }
            }
        };

        request.getTaskAutoResponse(API.AUTHORIZATION, taskID, Preferences.getUserId(), callback);
    }

    public static void deleteChat(String id) {
        // The row is read before it is deleted, so listeners receive the chat's last stored
        // content.
        Chat chat = new Chat(ChatTable.getChat(id));
        ChatTable.deleteRow(id);
        onDelete(chat);
    }

    public static void retrySending(Chat c) {
        // The timestamp is refreshed, so the resent chat carries the retry time.
        c.setTimeStamp(System.currentTimeMillis());
        onRetry(c);
        Analytics.log("Message_Resend_Attempted").send();
        // The old row is removed before sendMessage stores the chat again with LOG_SENDING.
        ChatTable.deleteRow(c.id);
        sendMessage(c);
    }

    public static void sendGeniusMessage(String text, String viaName) {
        final Business business = BusinessTable.get(viaName);
        // Built as a message from the business and sent with image upload disabled, so it always
        // takes the plain log path.
        Chat chat = new Chat(text, business, ChatTable.FROM_BUSINESS);
        sendMessage(chat, false);
    }

    public static void sendBannerMessages(Chat tutorialChat, String text, int logMessageType, Business business) {
        final Chat chat = tutorialChat;
        Chat bannerChat = new Chat(text, business, ChatTable.FROM_USER);
        // The banner chat is logged without being stored. The tutorial chat is then sent in both
        // the success and the failure callback, without image upload or a sending-started event.
        new ChatLog(Constants.getContext(), Preferences.getUserId(), bannerChat, false, logMessageType).log(new ChatLog.Callback() {
            @Override
            public void onSuccess(JSONArray response) {
                sendMessage(chat, false, false);
            }

            @Override
            public void onFail(String reason) {
                sendMessage(chat, false, false);
            }
        });
    }

    public static void sendMessage(Chat c, boolean shouldSendImage) {
        // Defaults logSending to true, so listeners hear that sending started.
        sendMessage(c, shouldSendImage, true);
    }

    /**
     * Send a message via API.
     */
    private static void sendMessage(Chat c, boolean shouldSendImage, boolean logSending) {

        // A placeholder id of "-1" is replaced by a random int, which may be negative, for example
        // "-183472".
        if (c.getId().equals("-1"))
            c.setId(String.valueOf(new Random().nextInt()));

        // Storing with LOG_SENDING before the request means a crash or exception leaves a visible
        // sending row. The catch below relies on this status.
        c.setLogged(ChatTable.LOG_SENDING).store();

        Functions.logD(MessagingActivity.class, "send message called");

        if (logSending)
            onMessageSendingStarted(c);

        try {
            // The image path is taken only when the message contains the image token and image
            // sending is allowed. Otherwise the chat is logged as text, and logSending is passed
            // on.
            if (c.MESSAGE.contains("{image}") && shouldSendImage) {
                new ChatLog(Constants.getContext(), Preferences.getUserId(), c).sendImageMessage();
            } else {
                ChatLog chatLog = new ChatLog(Constants.getContext(), Preferences.getUserId(), c, logSending);
                chatLog.log();
            }

        } catch (JSONException je) {
            je.printStackTrace();
            // The row is set to failed, and listeners are told, only if it is still marked
            // sending.
            if (c.LOGGED == ChatTable.LOG_SENDING) {
                c.setLogged(ChatTable.LOG_FAILED).store();
                onMessageSendingFailed(c);
            }
        }
    }
}
