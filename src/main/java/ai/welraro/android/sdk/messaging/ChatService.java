/*
 * Static entry points for the chat message lifecycle. Outgoing chats get a temporary negative ID
 * if they have none, are marked SENDING and saved, and then pass the offline-bot check before
 * ChatMessageSender sends them. Incoming chats from the automated-message fetch, the unread sync,
 * the task box and the offline bot converge on messageReceived(Chat, boolean). That method
 * inspects HSL types and smart-action keys, saves the chat with a read flag, notifies
 * BusinessStatus listeners and decides whether a system notification is shown. Shared state lives
 * in ChatManager/ChatDao, BusinessStatus.listeners, the unread-sync timestamp in PrefUtils and the
 * current business held by WelraroSingleton.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.MessageApi;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.ButtonData;
import ai.welraro.android.sdk.data.api.model.NativeActionData;
import ai.welraro.android.sdk.data.api.model.NativeActionModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.Tab;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListModel;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.cache.ChatDao;
import ai.welraro.android.sdk.data.local.cache.ChatManager;
import ai.welraro.android.sdk.data.local.cache.FormDao;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.notification.WelraroNotificationManager;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.DialogView;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ChatService {
    /**
     * Delay in milliseconds between messages posted by the offline bot
     */
    private static final int OFFLINE_BOT_MESSAGE_DELAY = 1000;

    /**
     * The anchors require the whole string to be digits, so "123" matches while "12a", "-5" and ""
     * do not.
     */
    private static final String REGEX_ONLY_NUMBERS = "^[0-9]+$";

    @SuppressWarnings("unused")
    private static final String TAG = "ChatService";

    /**
     * Sends chat received from Task box
     *
     * @param chat in context
     */
    public static void chatFromTaskBoxReceived(Chat chat) {
        // Passing true lets an auto-opening form skip being saved in messageReceived, and this
        // path bypasses the silent-action step that the public one-argument overload runs.
        messageReceived(chat, true);
    }

    /**
     * The message goes to the offline bot only when the chat's business prefers the offline bot
     * first and the bot service reports it is not online. Otherwise onConfirm runs right away on
     * the caller's thread. In the offline branch, whether onConfirm ever runs is decided by the
     * offline bot service's handleMessage.
     */
    private static void checkAndHandleMessageOffline(ChatModel chatModel, final DialogView.DialogListener backToOnlineListener) {
        Business business = DataHelper.getBusiness(chatModel.getBusinessId());
        if (business.useOfflineBotFirst() && !WelraroSingleton.INSTANCE.getOfflineBotService().isOnline()) {
            String language = PrefUtils.getUserLanguagePreference(AppConfig.getInstance().getContext());
            WelraroSingleton.INSTANCE.getOfflineBotService()
                    .handleMessage(chatModel.getBody(), chatModel.getBusinessViaName(), language, backToOnlineListener);
        } else {
            backToOnlineListener.onConfirm();
        }
    }

    /**
     * Generates a new chat ID
     *
     * @return integer
     */
    public static int generateChatID() {
        // Results fall between Integer.MIN_VALUE and 0, because Math.abs(Integer.MIN_VALUE) stays
        // MIN_VALUE and negating it wraps back to MIN_VALUE.
        Random rand = new Random();
        int randomValue = Math.abs(rand.nextInt());
        return -randomValue; // Temp chat ID are always negative
    }

    /**
     * Fetches custom messages for one business and language asynchronously. The "fields" object of
     * each array element becomes a Chat, and the list is delivered in order through
     * receiveMessagesIn. A non-successful response is dropped silently, and a network failure is
     * only logged.
     */
    public static void getAutomatedMessages(final int businessID, final String installedAutoMessagesCount, String language) {
        MessageApi messageApi = ServiceFactory.createService(MessageApi.class);
        retrofit2.Call<JsonArray> response = messageApi.fetchCustomMessages(businessID, language);
        response.enqueue(new retrofit2.Callback<JsonArray>() {

            @Override
            public void onResponse(retrofit2.Call<JsonArray> call, retrofit2.Response<JsonArray> response) {
                if (!ValidationUtils.isResponseSuccessful(response)) {
                    return;
                }
                try {
                    // The Gson body is re-serialized to text and parsed with org.json. An element
                    // without "fields" throws here, outside the inner try, which aborts the whole
                    // batch, so no chat from this response is delivered.
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    // Since more than 1 messages can be received in a response we need to return a List<Chat>
                    List<Chat> chats = new ArrayList<>();

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject responseObjectAutomatedMessages = jsonArray.getJSONObject(j);
                        JSONObject chatResponseData = responseObjectAutomatedMessages.getJSONObject("fields");
                        String message;
                        try {
                            message = chatResponseData.getString("body");
                            // Only bodies with the placeholder go through String.format. The count
                            // is passed as the single format argument; a body that fails formatting
                            // is kept as it is.
                            if (message.contains("{installed_auto_message}")) {
                                // String.format only fills % specifiers: with count "3", a body
                                // containing "%s" gets "3" in its place, while a body containing
                                // "%d" throws IllegalFormatConversionException and keeps its
                                // original text.
                                message = String.format(Locale.ENGLISH, message, installedAutoMessagesCount);
                                chatResponseData.put("body", message);
                            }
                        } catch (JSONException | IllegalFormatException ignore) {
                        }
                        // If "body" was missing, the inner catch swallows the error and the fields
                        // object is still turned into a ChatModel unchanged.
                        ChatModel chatModel = ChatModel.getChatModel(chatResponseData);
                        Chat chat = new Chat(chatModel);
                        chats.add(chat);
                    }
                    // The typing flag is cleared once for the requested business before delivery,
                    // and receiveMessagesIn clears it again after each chat, using that chat's own
                    // business ID.
                    BusinessStatus.setTypingStatus(businessID, false);
                    receiveMessagesIn(chats, 0);
                } catch (JSONException e) {
                    AnalyticUtils.logException(e);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonArray> call, Throwable t) {
                AnalyticUtils.logException(t);
            }
        });
    }

    /**
     * Returns the first ID made only of digits, e.g. ["-12", "abc", "34", "56"] gives "34"; a null
     * list, an empty list or a list with no such ID gives null.
     */
    private static String getFirstNumericOnlyChatId(List<String> chatIds) {
        if (chatIds != null && !chatIds.isEmpty()) {
            Pattern pattern = Pattern.compile(REGEX_ONLY_NUMBERS);
            for (String chatId : chatIds) {
                Matcher matcher = pattern.matcher(chatId);
                if (matcher.find()) {
                    return chatId;
                }
            }
        }
        return null;
    }

    /**
     * Uses the blocking Call.execute, so it cannot run on the Android main thread;
     * syncUnreadMessages routes it through WelraroAsync when called there. Returns only chats that
     * have a body and were newly inserted, or null when there is nothing to sync from or an error
     * occurs.
     */
    static List<Chat> getSyncUnreadResponse() {
        try {
            // The stored value is in epoch milliseconds, written by
            // onNewMessageReceivedViaSyncUnread, and the API is sent seconds, e.g. 12345678
            // becomes 12345.
            long lastSync = PrefUtils.getSinceUnreadSync(WelraroLib.getAppContext()) / 1000;

            MessageApi messageApi = ServiceFactory.createService(MessageApi.class);

            long lastChatId = ChatDao.getInstance().getLastIncomingChatId();
            // With no stored incoming chat ID of 1 or more, null is returned, so
            // onNewMessageReceivedViaSyncUnread returns early and the sync timestamp stays
            // unchanged.
            if (lastChatId < 1) {
                return null;
            }

            List<Chat> newChats = new ArrayList<>();
            retrofit2.Call<JsonArray> response = messageApi.fetchUnreceivedMessages(lastSync, lastChatId);
            retrofit2.Response<JsonArray> responseJsonArray = response.execute();
            if (ValidationUtils.isResponseSuccessful(responseJsonArray)) {
                JSONArray jsonArray = new JSONArray(responseJsonArray.body().toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i) == null) {
                        continue;
                    }
                    ChatModel chatModel = ChatModel.getChatModel(jsonArray.getJSONObject(i));
                    Chat chat = new Chat(chatModel);

                    // A chat with an empty body is skipped; the rest of the batch is still
                    // processed.
                    if (!ValidationUtils.notNullNonEmpty(chatModel.getBody())) {
                        continue;
                    }

                    // Insertion happens before the caller's ChatHelper.isNewMessage check, so
                    // every returned chat is already persisted.
                    int ret = ChatManager.getInstance().insertChat(chat);
                    if (ret == 0) {    // Only chats that were newly inserted are kept
                        newChats.add(chat);
                    }
                }
            }
            // A non-successful response still returns an empty list rather than null, so the
            // caller advances the sync timestamp; IO or parse errors reach the catch and return
            // null, leaving it unchanged.
            return newChats;
        } catch (JSONException | IOException e) {
            // Fail stealthily
            AnalyticUtils.logException(e);
        }
        return null;
    }

    /**
     * Broadcasts message lifecycle on chat received
     *
     * @param chat Chat
     */
    public static void messageReceived(final Chat chat) {
        // Silent actions are handed to WelraroAsync with no listener, so the broadcast below does
        // not wait for them.
        WelraroAsync.get(new Callable<Object>() {
            @Override
            public Object call() {
                ChatModel chatModel = chat.getChatModel();
                if (chatModel.isHsl()) {
                    // Only HSL chats are checked for silent actions, and a null or empty array
                    // skips the extension API.
                    JsonArray silentActionsJsonArray = chat.getSmartActionModel().getSilentActions();
                    if (silentActionsJsonArray != null && silentActionsJsonArray.size() > 0) {
                        WelraroSingleton.INSTANCE.getExtensionApi()
                                .handleNonUISilentActions(AppConfig.getInstance().getGson(), silentActionsJsonArray);
                    }
                }
                return null;
            }
        }, null);

        // fromTaskBoxWindow is false here, so an auto-opening form is still saved before being
        // broadcast.
        messageReceived(chat, false);
    }

    /**
     * Called from both branches of syncUnreadMessages. Chats that ChatHelper does not report as
     * new are skipped, and the timestamp is then set to the current wall-clock milliseconds so the
     * next sync asks only for what came later.
     */
    static void onNewMessageReceivedViaSyncUnread(List<Chat> chats) {
        if (chats == null) {
            return;
        }
        for (Chat chat : chats) {
            if (ChatHelper.isNewMessage(chat.getChatModel().getId())) {
                messageReceived(chat);
            }
        }
        PrefUtils.setSinceUnreadSync(WelraroLib.getAppContext(), System.currentTimeMillis());
    }

    /**
     * To post multiple response messages from offline bot
     *
     * @param responseMessages array of responses
     * @param templateData     sample ChatModel for text message except text and chatType which could be different
     */
    private static void postOfflineBotResponse(final String[] responseMessages, final ChatModel templateData) {
        // Bound to the main looper, so messageReceived and the listener calls it makes run on the
        // main thread while the sleeping happens on the worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                ChatModel chatModel;
                // The sort ID is read once before the loop, so every response in this batch is
                // built with the same value.
                int sortId = ChatDao.getInstance().getLastSortId(templateData.getBusinessId());
                try {
                    for (String responseMessage : responseMessages) {
                        // Each response waits OFFLINE_BOT_MESSAGE_DELAY first, so three responses
                        // are posted about 1, 2 and 3 seconds after start. An interrupt stops the
                        // remaining ones, but responses already posted stay.
                        Thread.sleep(OFFLINE_BOT_MESSAGE_DELAY);
                        message = responseMessage;
                        ChatModel.ChatType chatType;
                        if (IOUtils.isJsonHslSupported(message)) {
                            chatType = ChatModel.ChatType.HSL_TEXT;
                            chatModel = ChatModel.createForBusinessMsg(message, chatType, templateData.getBusinessName(),
                                    templateData.getBusinessViaName(), templateData.getBusinessId(), sortId);
                            // Only HSL responses pass through processIncomingChat before being
                            // broadcast. Plain text goes out as built.
                            ai.welraro.android.sdk.data.local.db.ChatHelper.processIncomingChat(chatModel);
                        } else {
                            chatType = ChatModel.ChatType.TEXT;
                            chatModel = ChatModel.createForBusinessMsg(message, chatType, templateData.getBusinessName(),
                                    templateData.getBusinessViaName(), templateData.getBusinessId(), sortId);
                        }
                        // Copied into a final local because the anonymous Runnable can only
                        // capture effectively final variables, and chatModel is reassigned on
                        // every iteration.
                        final ChatModel model = chatModel;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageReceived(new Chat(model));
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    AnalyticUtils.logException(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Prepares the chat model for sending
     *
     * @param chat Chat object
     */
    private static void prepareChatForSending(Chat chat) {
        // An ID of 0 means none is assigned. Any other ID, including a negative temp ID from an
        // earlier attempt, is kept, so a retried chat keeps its ID.
        if (chat.getChatModel().getId() == 0) {
            chat.getChatModel().setId(generateChatID());
        }
        // SENDING is saved before any network call, so the chat shows as pending even if sending
        // fails later. The catch in sendMessage only turns SENDING chats into FAILED.
        chat.getChatModel().setMessageStatus(ChatModel.MessageStatus.SENDING);
        ChatManager.getInstance().saveChat(chat);
    }

    /**
     * Delivers chats by recursion from currentIndex and clears the typing flag after each, e.g.
     * three chats starting at 0 recurse with indexes 1 and 2. Recursion depth equals the number of
     * chats, and for a non-empty list currentIndex must be a valid index.
     */
    static void receiveMessagesIn(List<Chat> chats, int currentIndex) throws JSONException {
        if (chats.isEmpty()) {
            return;
        }
        Chat chat = chats.get(currentIndex);
        messageReceived(chat);
        BusinessStatus.setTypingStatus(chat.getChatModel().getBusinessId(), false);
        int nextIndex = currentIndex + 1;
        if (chats.size() > nextIndex) {
            receiveMessagesIn(chats, nextIndex);
        }
    }

    /**
     * Will retry sending when message fails to send
     *
     * @param chat Chat object
     */
    public static void retrySending(Chat chat) {
        // The chat is stamped with the current time, and listeners are told it was removed and the
        // stored copy is deleted before sendMessage saves it again and re-adds it. Its existing ID
        // is kept by prepareChatForSending.
        chat.getChatModel().setCreatedAt(System.currentTimeMillis());
        BusinessStatus.notifyChatRemoved(chat);
        ChatManager.getInstance().deleteChat(chat);
        sendMessage(chat);
    }

    /**
     * Stores the chat with sending status without sending it
     *
     * @param chat Chat object
     */
    public static void saveMessageWithoutSending(Chat chat) {
        // Assigns an ID only if missing, marks the chat SENDING and saves it. No listener is
        // notified and nothing is sent, so the chat stays SENDING until some other call sends it.
        prepareChatForSending(chat);
    }

    /**
     * Sends a chat
     *
     * @param chat Chat object
     */
    public static void sendMessage(Chat chat) {
        // Image chats are uploaded and messaging listeners notified, because both flags are true
        // on this path.
        sendMessage(chat, true);
    }

    /**
     * Stores and sends the chat; image chats are uploaded when sendImage is set,
     * other chats are checked against the offline bot before being sent to the API
     *
     * @param chat                 chat in context
     * @param sendImage            in case of image chat
     * @param persistWithMessaging whether messaging listeners are notified and the default sender is used
     */
    static void sendMessage(final Chat chat, final boolean sendImage, final boolean persistWithMessaging) {
        prepareChatForSending(chat);

        ChatModel chatModel = chat.getChatModel();
        if (persistWithMessaging) {
            BusinessStatus.notifyChatAdded(chat);
        }
        try {
            // Only IMAGE chats with sendImage set go to uploadImage; an IMAGE chat with sendImage
            // false takes the offline-bot and API path like text.
            if (chatModel.getType() == ChatModel.ChatType.IMAGE && sendImage) {
                ChatMessageSender.createDefault(chat).uploadImage();
            } else {
                sendStoredMessage(chat, persistWithMessaging);
            }
        } catch (JSONException e) {
            AnalyticUtils.logException(e);

            // Only a chat still in SENDING becomes FAILED, so a status the sender already changed
            // before the exception is left alone. Listeners hear of the failure only when
            // persistWithMessaging is set.
            if (chatModel.getMessageStatus() == ChatModel.MessageStatus.SENDING) {
                chatModel.setMessageStatus(ChatModel.MessageStatus.FAILED);
                ChatManager.getInstance().saveChat(chat);
                if (persistWithMessaging) {
                    BusinessStatus.notifyChatFailed(chat);
                }
            }
        }
    }

    /**
     * True when no messaging listener is registered, no business is open, or the open business
     * differs from the chat's. For example, a chat for business 7 while business 7 is open with a
     * listener gives false, so no system notification is shown.
     */
    private static boolean shouldNotify(Chat chat, Business currentActiveBusiness) {
        return BusinessStatus.listeners.isEmpty() || currentActiveBusiness == null ||
                currentActiveBusiness.getId() != chat.getChatModel().getBusinessId();
    }

    public static void syncUnreadMessages() {
        // On the main thread the network sync runs through WelraroAsync. Off it, the sync runs
        // inline and only the result handling is posted to the main looper.
        if (ValidationUtils.isOnMainThread()) {

            Callable<List<Chat>> unreadCallable = new Callable<List<Chat>>() {
                public List<Chat> loadUnread() {
                    return getSyncUnreadResponse();
                }

                @Override
                public List<Chat> call() throws Exception {
                    return loadUnread();
                }
            };
            AsyncListener asyncListener = new AsyncListener() {
                public void onUnreadLoaded(List<Chat> chats) {
                    onNewMessageReceivedViaSyncUnread(chats);
                }

                @Override
                public void onResponse(Object result) {
                    // Unchecked cast: the callable yields a List<Chat> or null, and
                    // onNewMessageReceivedViaSyncUnread returns early on null.
                    onUnreadLoaded((List<Chat>) result);
                }
            };
            WelraroAsync.get(unreadCallable, asyncListener);

        } else {
            // This branch blocks the calling thread for the whole network request; only the result
            // handling is posted.
            final List<Chat> unreadChats = getSyncUnreadResponse();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onNewMessageReceivedViaSyncUnread(unreadChats);
                }
            });
        }
    }

    /**
     * sendMessageWithoutStoring overload for directly sending chat object without database storing
     *
     * @param chat     chat object(typically non hsl or form) to be sent
     */
    public static void sendMessageWithoutStoring(Chat chat) {
        sendMessageWithoutStoring(chat, null);
    }

    /**
     * Sends the chat object directly without database storing
     *
     * @param chat     chat object(typically non hsl or form) to be sent
     * @param listener for success/failure/no-connection
     */
    public static void sendMessageWithoutStoring(final Chat chat, ChatMessageSender.SendCallback listener) {
        // prepareChatForSending is not called, so the chat keeps whatever ID and status it came
        // with. The send waits on the offline-bot check and runs only if onConfirm is called.
        ChatModel chatModel = chat.getChatModel();
        checkAndHandleMessageOffline(chatModel, new DialogView.DialogListener() {
            @Override
            public void onConfirm() {
                ChatMessageSender.createNoCallback(chat).sendWithListener(listener);
            }
        });
    }

    public static void sendMessage(Chat chat, boolean sendImage) {
        // persistWithMessaging is always true here, so the chat is announced through
        // BusinessStatus.notifyChatAdded and the default sender is used.
        sendMessage(chat, sendImage, true);
    }

    /**
     * Stores the chat and sends it without adding it to the view
     *
     * @param chat chat object for which message to be sent
     */
    static void sendMessageWithoutAddingToView(Chat chat) {
        // Unlike sendMessage, this path never calls notifyChatAdded and never uploads images, yet
        // it still uses the default persistent sender.
        prepareChatForSending(chat);
        sendStoredMessage(chat, true);
    }

    /**
     * sendMessageToApi is deferred until the offline-bot check confirms, and persistWithMessaging
     * then picks createDefault or createNonPersistent.
     */
    private static void sendStoredMessage(final Chat chat, final boolean persistWithMessaging) {
        checkAndHandleMessageOffline(
                chat.getChatModel(), new DialogView.DialogListener() {
                    @Override
                    public void onConfirm() {
                        sendMessageToApi(chat, persistWithMessaging);
                    }
                });
    }

    /**
     * Sends a form chat without storing it in database
     *
     * @param callback callback for tracking activity of form message in API response; when null,
     *                 success or failure is reported through {@link MessageUtils}
     */
    public static void sendTaskFormMessage(final Chat chat, retrofit2.Callback<JsonArray> callback) {
        // Captured up front so the fallback callback can report success or failure against the
        // chat's business.
        final String businessName = chat.getChatModel().getBusinessName();
        if (callback == null) {
            callback = new retrofit2.Callback<JsonArray>() {
                @Override
                public void onResponse(retrofit2.Call<JsonArray> call, retrofit2.Response<JsonArray> response) {
                    // Retrofit calls onResponse for any HTTP reply, so the fallback reports
                    // success whatever status code the server returns.
                    MessageUtils.sendMessageSuccess(businessName);
                }


                @Override
                public void onFailure(retrofit2.Call<JsonArray> call, Throwable throwable) {
                    // The reason reflects connectivity when the failure arrives: "No Internet
                    // Connection" when no network is available, otherwise "Other".
                    String reason = NetworkUtils.isNetworkAvailable(WelraroLib.getAppContext()) ? "Other" : "No Internet Connection";

                    MessageUtils.sendMessageFailure(businessName, reason);
                }
            };
        }

        try {
            // The form chat is not saved or given an ID here. A JSONException raised while
            // creating or sending is only logged.
            ChatMessageSender.createDefault(chat).sendWithCallback(callback);
        } catch (JSONException e) {
            AnalyticUtils.logException(e);
        }
    }

    /**
     * This method will send the message to the API
     *
     * @param chat Chat object
     */
    private static void sendMessageToApi(final Chat chat, boolean persistWithMessaging) {
        if (persistWithMessaging) {
            ChatMessageSender.createDefault(chat).send();
        } else {
            ChatMessageSender.createNonPersistent(chat).send();
        }
    }

    /**
     * Broadcasts message lifecycle on chat received
     *
     * @param chat              Chat
     * @param fromTaskBoxWindow boolean to specify from where the call was made
     */
    static void messageReceived(final Chat chat, boolean fromTaskBoxWindow) {
        ChatModel chatModel = chat.getChatModel();
        boolean shouldShowNotification = true;
        boolean isNotificationDisabled = false;
        String actionKey;
        // By HSL type: text types notify only when their text is non-empty, system messages never
        // notify, carousel and button types log analytics, a tab list with no tabs drops the chat,
        // and a native action runs at once unless it needs a system permission.
        if (chatModel.isHsl()) {
            BaseSmartActionModel hslModel = chat.getSmartActionModel();
            isNotificationDisabled = hslModel.isNotificationDisabled();

            switch (chatModel.getType()) {
                case HSL_TEXT_QR:
                case HSL_TEXT:
                    shouldShowNotification = !TextUtils.isEmpty(hslModel.getText());
                    break;
                case HSL_CAROUSEL:
                    int carouselItemCount = SmartActionUtils.getCarouselItems(hslModel).size();
                    AnalyticUtils.logEventCarouselShown(chatModel.getBusinessName(), carouselItemCount);
                    break;
                case HSL_SMART_ACTION_BUTTON:
                    AnalyticUtils.logSmartActionActivityForHslShown(chat, ((ButtonData) hslModel.getData()).getItems());
                    break;
                case HSL_TAB_LIST:
                    TabbedListModel tabbedListModel = (TabbedListModel) hslModel;
                    Tab[] tabs = tabbedListModel.getData().getTabs();
                    if (tabs == null || tabs.length == 0) {
                        // Returning here skips saving, listener notification and the system
                        // notification for this chat.
                        return;
                    }
                    break;
                case HSL_SYSTEM_MESSAGE:
                    shouldShowNotification = false;
                    break;
                case HSL_NATIVE_ACTION:
                    NativeActionModel nativeActionModel = (NativeActionModel) hslModel;
                    NativeActionData nativeActionData = nativeActionModel.getData();
                    if (!MessageUtils.isEnableSystemPermission(nativeActionData)) {
                        WelraroSingleton.INSTANCE.getExtCommunicationApi().performAction(nativeActionData.getMethod(),
                                nativeActionData.getParams(), chatModel.getBusinessId());
                    }
                    break;
            }
        }

        // A push extra of type "noalert" suppresses the notification, and any other type turns it
        // back on, overriding the HSL decision above, even for a system message.
        // isNotificationDisabled still applies afterwards.
        if (chat.getExtraFromGcmPush() != null && chat.getExtraFromGcmPush().getString("type") != null) {
            String type = chat.getExtraFromGcmPush().getString("type");
            shouldShowNotification = !"noalert".equals(type);
        }

        boolean textAvailable = ValidationUtils.notNullNonEmpty(chat.getDisplayText());
        boolean isImage = chatModel.getType() == ChatModel.ChatType.IMAGE || chatModel.getType() == ChatModel.ChatType.CARD;
        boolean isForm = chatModel.getType() == ChatModel.ChatType.FORM;

        // A chat that is not HSL, has no display text and is not IMAGE, CARD or FORM is dropped
        // without being saved, broadcast or notified.
        if (chatModel.isHsl() || textAvailable || isImage || isForm) {
            // Non-HSL smart actions are found from the body. For LINK, the second parameter is
            // taken as the URL and the body is rewritten before saving; a LINK with fewer than two
            // parameters drops the chat.
            actionKey = SmartActionsHelper.findActionKey(chatModel.getBody());

            if (actionKey != null) {
                AnalyticUtils.logSmartActionActivity("Shown",
                        chat.getNonHslSmartActionType().toLowerCase(), chatModel.getBusinessName(), "-1",
                        "-1", 0);

                if (actionKey.equals(SmartActionsHelper.Actions.LINK.key)) {
                    if (chat.getNonHslSmartActionParams().size() < 2) {
                        return;
                    }

                    String urlLink = chat.getNonHslSmartActionParams().get(1);
                    String normalizedUrl = SmartActionsHelper
                            .normalizeMapsAction(chatModel.getBody(), urlLink);
                    chatModel.setBody(normalizedUrl);
                }
            }

            boolean autoOpenForm = false;
            Form form = null;
            if (isForm) {
                // A form chat whose form is not found locally is dropped. Otherwise the business's
                // form chats are deactivated before this one is saved.
                form = FormDao.getInstance().findForm(chatModel.getFormId(), true);
                if (form == null) {
                    return;
                }
                autoOpenForm = form.getModel().isAutoOpen();
                AnalyticUtils.logFormFieldTypes(form, chatModel.getBusinessName(), false);

                ChatDao.getInstance().deactivateFormChats(chatModel.getBusinessId());
            }

            Business currentActiveBusiness = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging();

            // With no messaging listener, the chat is saved as unread and neither a listener
            // callback nor the analytics event fires.
            if (BusinessStatus.listeners.isEmpty()) {
                chatModel.setHasRead(false);
                ChatManager.getInstance().saveChat(chat);
            } else {
                // A form chat that auto-opens from the task box is not saved here
                if (!fromTaskBoxWindow || !autoOpenForm) {
                    // Marked read when the open business has the same via-name ignoring case, e.g.
                    // "Shop" matches "shop".
                    if (currentActiveBusiness != null && chatModel.getBusinessViaName().equalsIgnoreCase(currentActiveBusiness.getViaName())) {
                        chatModel.setHasRead(true);
                    } else {
                        chatModel.setHasRead(false);
                    }

                    ChatManager.getInstance().saveChat(chat);
                }

                // autoOpenForm can only be true when a form was loaded, so this sends auto-opening
                // forms to notifyFormReceived and everything else to notifyChatReceived.
                if (autoOpenForm & form != null) {
                    BusinessStatus.notifyFormReceived(chat, form);
                } else {
                    BusinessStatus.notifyChatReceived(chat);
                }

                Map<String, Object> map = new HashMap<>();
                map.put("Business_Name", chatModel.getBusinessViaName());

                if (chatModel.isHsl()) {
                    BaseSmartActionModel.SmartActionType smartActionType = chat.getSmartActionModel().getType();
                    if (smartActionType != null) {
                        map.put("Attachment", smartActionType);
                    }
                }
                // Device-local hour of receipt, from 0 to 23, taken from the default time zone.
                map.put("Hour", new GregorianCalendar().get(Calendar.HOUR_OF_DAY));
                AnalyticsManager.sendEvent("Message_Received", map);
            }

            // Shown only when shouldNotify holds, the HSL and push checks left
            // shouldShowNotification true, and the HSL model does not disable notifications.
            if (shouldNotify(chat, currentActiveBusiness) && shouldShowNotification && !isNotificationDisabled) {
                WelraroNotificationManager.show(WelraroLib.getAppContext(), chat);
            }
        }
    }
}
