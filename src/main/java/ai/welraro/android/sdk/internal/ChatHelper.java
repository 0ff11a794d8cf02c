package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.FeedbackApi;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.local.cache.ChatDao;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.MessagingClient;
import ai.welraro.android.sdk.messaging.MessagingEventListener;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.Response;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {

    /**
     * Uses only the first array element's "fields" object, and an empty array throws
     * JSONException. The chat is forced to FORM type and handed to ChatService before it is
     * returned.
     */
    static Chat parseChatResponse(Response<JsonArray> response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response.body().toString());
        JSONObject resObj = jsonArray.getJSONObject(0);
        ChatModel chatModel = ChatModel.getChatModel(resObj.getJSONObject("fields"));
        chatModel.setType(ChatModel.ChatType.FORM);
        Chat chat = new Chat(chatModel);
        ChatService.messageReceived(chat);
        return chat;
    }

    /**
     * Parse errors are logged and passed to onFailure, so the callback gets failure() instead of
     * nothing.
     */
    public static void requestChat(String url, String userId, int businessId, int resId, final Callback<Chat> callback) {
        FeedbackApi feedbackApi = ServiceFactory.createService(FeedbackApi.class);
        Call<JsonArray> call = feedbackApi.fetchFromUrlWithResId(url, businessId, userId, resId);
        call.enqueue(new retrofit2.Callback<JsonArray>() {
            @Override
            public void onResponse( Call<JsonArray> call,  Response<JsonArray> response) {
                if (ValidationUtils.isResponseSuccessful(response)) {
                    try {
                        Chat chat = parseChatResponse(response);
                        callback.success(chat);
                    } catch (JSONException e) {
                        AnalyticUtils.logException(e);
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure( Call<JsonArray> call,  Throwable t) {
                callback.failure(new WelraroException(t));
            }
        });
    }

    /**
     * Same as requestChat, but without a res_id.
     */
    public static void requestChatSimple(String url, String userId, int businessId, final Callback<Chat> callback) {
        FeedbackApi feedbackApi = ServiceFactory.createService(FeedbackApi.class);
        Call<JsonArray> call = feedbackApi.fetchFromUrl(url, businessId, userId);
        call.enqueue(new retrofit2.Callback<JsonArray>() {
            @Override
            public void onResponse( Call<JsonArray> call,  Response<JsonArray> response) {
                if (ValidationUtils.isResponseSuccessful(response)) {
                    try {
                        Chat chat = parseChatResponse(response);
                        callback.success(chat);
                    } catch (JSONException e) {
                        AnalyticUtils.logException(e);
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure( Call<JsonArray> call,  Throwable t) {
                callback.failure(new WelraroException(t));
            }
        });
    }

    /**
     * Counts unread messages through WelraroAsync and reports the count to every registered
     * messaging listener. A null count notifies no one.
     */
    public static void updateUnreadCount() {
        WelraroAsync.get(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return ChatDao.getInstance().countUnreadMessages();
            }
        }, new AsyncListener<Integer>() {
            @Override
            public void onResponse(Integer unreadCount) {
                if (unreadCount == null) {
                    return;
                }
                MessagingClient messagingClient = MessagingClient.getInstance();

                if (messagingClient.getMessagingEventListener() != null) {
                    for (MessagingEventListener messagingEventListener : messagingClient.getMessagingEventListener()) {
                        messagingEventListener.onUnreadMessageCountChanged(unreadCount);
                    }
                }
            }
        });
    }

    /**
     * Decides which chat messages show a timestamp, skipping elements whose type is not 0. A
     * change of sender always shows the timestamp and starts a new group. Returns the timestamp of
     * the current group, or -1 if no message set one or the list ends after a form.
     */
    public static long applyTimestamps(List<ChatElement> items) {
        boolean lastMessageFromUser = false;
        long lastMessageTimestamp = -1;

        for (ChatElement chatElement : items) {
            if (chatElement.getChatElementType() != ChatElement.NORMAL_CHAT_ELEMENT) {
                continue;
            }

            ChatModel messageModel = chatElement.getChatModel();

            // Form messages never show a timestamp.
            if (messageModel.getType() == ChatModel.ChatType.FORM) {
                chatElement.setShowTimestamp(false);
                // A form message starts a new group
                lastMessageFromUser = false;
                lastMessageTimestamp = -1;
                continue;
            }

            if (lastMessageFromUser == messageModel.fromUser()) {

                //If last message was sent from the same user, then only show the timestamp if the
                //messages are to be grouped into a bucket of different timestamps
                long diff = lastMessageTimestamp - messageModel.getCreatedAt();


                if (diff < 60000L) {
                    //if diff is < 1 minute, don't show timestamp
                    chatElement.setShowTimestamp(false);
                } else {
                    //If diff is over 1 minute, show the timestamp
                    lastMessageTimestamp = messageModel.getCreatedAt();
                    chatElement.setShowTimestamp(true);
                }
            } else {
                //If last message is sent from different user, show the timestamp.
                lastMessageFromUser = messageModel.fromUser();
                lastMessageTimestamp = messageModel.getCreatedAt();
                chatElement.setShowTimestamp(true);
            }
        }

        return lastMessageTimestamp;
    }

    public static boolean isNewMessage(long messageId) {
        // A message is new only if it is neither the last received id nor already stored. The
        // cached id is checked first.
        boolean notLastReceived = WelraroCache.INSTANCE.getLastReceivedId() != messageId;
        boolean notStored = !ChatDao.getInstance().chatExists(messageId);
        return notLastReceived && notStored;
    }
}
