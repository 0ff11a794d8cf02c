/*
 * Sends one Chat to the server's message log and applies the reply to the locally stored chat.
 * log() posts a field map through Retrofit, and sendImageMessage() posts a body built by
 * API.getImageChatLogBody through OkHttp. When store is set, both end in
 * onChatMessageSendingSuccessful or onChatMessageSendingFailed, which set the logged state, store
 * the chat, call the optional Callback and notify ChatService listeners. With store off, log()
 * hands the reply straight to the Callback. OkHttp results are posted back to the looper of the
 * thread that built this object.
 */
package co.welraro.sdk.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.retrofitServices.LogWithServer;
import co.welraro.sdk.smartaction.SmartActionsHelper;

import com.google.gson.JsonArray;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

class ChatLog {

    /**
     * Result hook: onSuccess receives the server's JSON array reply, and onFail receives the error
     * message.
     */
    public interface Callback {
        void onSuccess(JSONArray chatJsonObject);

        void onFail(String error);
    }

    private Chat chat;
    private int messageType;
    private String userId;
    private Callback callback;
    private Handler mainHandler;
    /**
     * When true, a server reply updates and stores the local chat; when false, log() passes the
     * reply only to the Callback.
     */
    private boolean store = true;
    /**
     * Decides whether ChatService listeners hear about failed and successful sends.
     */
    private boolean shouldNotifyListeners = true;

    ChatLog(Context context, String userId, Chat chat) {
        mainHandler = new Handler(Looper.myLooper());
        this.userId = userId;
        this.chat = chat;
    }

    ChatLog(String userId, Chat chat) {
        // Passes a null Context; the constructors never read it.
        this(null, userId, chat);
    }

    ChatLog(Context context, String userId, Chat chat, boolean notifyListeners) {
        this(context, userId, chat);
        this.shouldNotifyListeners = notifyListeners;
    }

    /**
     * messageType is only sent when store is false and the chat has neither a form flag nor a
     * message type of its own.
     */
    public ChatLog(Context context, String userId, Chat chat, boolean store, int messageType) {
        this(context, userId, chat);
        this.store = store;
        this.messageType = messageType;
    }

    /**
     * Posts the same user, business and body fields as log(), but with the caller's own Retrofit
     * callback, so none of the local chat bookkeeping runs.
     */
    void logTaskBox(retrofit.Callback<JsonArray> callback) throws JSONException {
        HashMap map = new HashMap();
        map.put("user_id", userId);
        map.put("business_id", chat.BUSINESS.getId());
        map.put("body", chat.MESSAGE);
        Constants.getRestAdapter(SDKValues.getApiBase()).create(LogWithServer.class)
                .sendMessage(API.AUTHORIZATION, map, callback);
    }

    public void log() throws JSONException {
        log(null);
    }

    public void log(final Callback callback) {
        this.callback = callback;

        HashMap map = new HashMap();
        map.put("user_id", userId);
        map.put("business_id", chat.BUSINESS.getId());
        map.put("body", chat.MESSAGE);

        // Precedence for message_type: form chats send 17, otherwise the chat's own type when it
        // is not -1, otherwise this object's messageType when store is false. In any other case no
        // message_type field is sent.
        if (chat.getForm()) {
            map.put("message_type", 17);
        } else if (chat.getMessageType() != -1) {
            map.put("message_type", chat.getMessageType());
        } else if (!store) {
            map.put("message_type", messageType);
        }

        // Chats whose fromTo is FROM_BUSINESS add automated=1; all other chats omit the field.
        if (chat.fromTo == ChatTable.FROM_BUSINESS) { //the message is an automated chat
            map.put("automated", 1);
        }

        Constants.getRestAdapter(SDKValues.getApiBase(), 20, 2)
                .create(LogWithServer.class)
                .sendMessage(API.AUTHORIZATION, map, new retrofit.Callback<JsonArray>() {
                    @Override
                    public void success(JsonArray jsonElements, Response response) {
                        if (store) {
                            try {
                                // The Gson array is re-parsed from its text into an org.json
                                // JSONArray, the type the success handler reads.
                                onChatMessageSendingSuccessful(new JSONArray(jsonElements.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With store off nothing is saved locally, so when callback is null
                            // the reply is dropped.
                            if (callback != null) {
                                try {
                                    callback.onSuccess(new JSONArray(jsonElements.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (store) {
                            onChatMessageSendingFailed(error.getMessage());
                        } else {
                            if (callback != null) {
                                callback.onFail(error.getMessage());
                            }
                        }


                    }
                });
    }

    void sendImageMessage() throws JSONException {
        JSONObject construct = new JSONObject();
        construct.put("user_id", userId);
        construct.put("business_id", chat.BUSINESS.getId());
        construct.put("body", chat.MESSAGE);

        OkHttpClient client = new OkHttpClient();
        if (chat.fromTo == ChatTable.FROM_BUSINESS) { //the message is an automated chat
            Functions.logD(this, "Indicating automated Image Message");
        }

        String absolutePath = SmartActionsHelper.getImageLink(chat);

        String userId = this.userId;
        int businessId = chat.BUSINESS.getId();
        String body = chat.READABLE_TEXT;
        String imageName = absolutePath;
        boolean isCustom = true;
        final RequestBody requestBody = API.getImageChatLogBody(userId, businessId, body, imageName, isCustom);
        /**
         * Writing out content to Buffer to Retrieve data
         */
        Buffer buffer = new Buffer();
        try {
            // The body is written into an in-memory buffer and re-wrapped below with the same
            // content type, so the request posts a fixed byte string. If the write fails, the chat
            // is marked failed and no request is made.
            requestBody.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            onChatMessageSendingFailed(e.getMessage() + " While writing to OkHttp Buffer");
            return;
        }

        /**
         * Create Request for the connection
         */
        String url = SDKValues.getApiBase() + "/v6/log_message_sent_from_user/";
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(requestBody.contentType(), buffer.readByteString()))
                .build();

        /**
         * Calling Connection Async
         */
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                Log.e("ImageChat", "Unexpected code " + e.getMessage());
                // OkHttp calls back on its own worker thread, so failure handling is posted to the
                // handler's thread, where the store and listener calls run.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChatMessageSendingFailed(e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                Functions.logD(this, "Reading Response");
                try {
                    String resp = response.body().string();
                    Functions.logD(this, "Response: " + resp);
                    final JSONArray responseArr = new JSONArray(resp);
                    //Taking the message
                    chat.MESSAGE = responseArr.getJSONObject(0).getJSONObject("fields").getString("body");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onChatMessageSendingSuccessful(responseArr);
                        }
                    });
                } catch (JSONException | IOException e) {
                    final Exception finalException = e;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onChatMessageSendingFailed(finalException.getMessage());
                        }
                    });
                }
            }
        });

    }

    void onChatMessageSendingFailed(String message) {
        Functions.logD(this, "Error logging message:-" + message);
        // The chat is stored as LOG_FAILED before listeners and the callback run, so they see the
        // persisted state.
        chat.setLogged(ChatTable.LOG_FAILED).store();
        if (shouldNotifyListeners) {
            ChatService.onMessageSendingFailed(chat);
        }

        if (callback != null) {
            callback.onFail(message);
        }
    }

    void onChatMessageSendingSuccessful(JSONArray messageJSONArray) {
        try {
            JSONObject json = messageJSONArray.getJSONObject(0);
            // The server id gets a prefix, e.g. pk 42 becomes "hv2_42". The old id is kept so
            // listeners can map the previous local id to the new one.
            String newID = "hv2_" + json.getInt("pk");
            String oldID = chat.id;
            chat.updateID(newID);
            JSONObject fields = json.getJSONObject("fields");
            int sortId = fields.getInt("sort_id");

            Functions.logD(this, "Successfully logged message");
            chat.setLogged(ChatTable.LOG_SENT);
            chat.setSortId(sortId);
            chat.store();

            // A chat tied to a task (TASK_ID not -1) starts a fetch of that task's auto response,
            // beginning at 0.
            if (chat.TASK_ID != -1) {
                ChatService.getTaskAutoResponse(chat.TASK_ID, 0);
            }

            if (callback != null) {
                callback.onSuccess(messageJSONArray);
            }

            // When there are no listeners, or notification is off, ChatService is stopped instead
            // of being notified.
            if (shouldNotifyListeners && !ChatService.CHAT_LISTENERS.isEmpty()) {
                ChatService.onMessageIDChanged(oldID, chat);
                ChatService.onMessageSent(chat);
            } else {
                Constants.getContext().stopService(new Intent(Constants.getContext(), ChatService.class));
            }
        } catch (JSONException e) {
            // If a read such as pk, fields or sort_id fails, the steps after it are skipped, so
            // neither the callback nor the listeners are called.
            e.printStackTrace();
        }
    }
}
