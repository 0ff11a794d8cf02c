/*
 * Sends one chat message to the backend and records the outcome: text goes as a Retrofit call and
 * images as a multipart OkHttp post. A successful send marks the chat SENT with the server's id
 * and sort id and inserts it through ChatManager; a failure marks it FAILED and saves it. The
 * factories set persistLocally, which decides whether BusinessStatus hears about the outcome, and
 * reportToSelf, which decides whether sendWithListener routes results through that bookkeeping or
 * straight to the caller's callback. Image upload callbacks are posted to the main thread before
 * any state changes.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.data.api.MessageApi;
import ai.welraro.android.sdk.data.local.cache.ChatManager;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles sending of chat messages
 * Responsible for persisting messages to db and uploading images
 */
class ChatMessageSender {
    /**
     * When false, sendWithListener skips onSendSucceeded and onSendFailed, so the chat's status is
     * neither updated nor saved and only the callback hears the result. uploadImage does not read
     * this flag.
     */
    final boolean reportToSelf;
    final Chat chat;
    private final String userId;
    /**
     * Controls only the BusinessStatus notifications; the ChatManager save or insert happens
     * either way.
     */
    private final boolean persistLocally;
    /**
     * Main-thread handler that moves OkHttp callbacks off the network thread before chat state is
     * changed.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by sendWithListener and read by onSendSucceeded and onSendFailed; it stays null until
     * sendWithListener runs, so an earlier uploadImage reports to no listener.
     */
    private SendCallback listener;

    private ChatMessageSender(Chat chat, boolean persistLocally, boolean reportToSelf) {
        // The user id is read from preferences once, when the sender is created, and reused in
        // every request.
        userId = PrefUtils.getUserId(WelraroLib.getAppContext());
        this.persistLocally = persistLocally;
        this.reportToSelf = reportToSelf;
        this.chat = chat;
    }

    /**
     * @param chat Message object that is to be sent
     * @return The persisting, self reporting sender
     */
    public static ChatMessageSender createDefault(Chat chat) {
        return new ChatMessageSender(chat, true, true);
    }

    /**
     * @param chat Message object that is to be sent
     * @return The non persisting, self reporting sender
     */
    public static ChatMessageSender createNonPersistent(Chat chat) {
        return new ChatMessageSender(chat, false, true);
    }

    /**
     * Does not report to itself; success or failure go to the listener passed to sendWithListener
     *
     * @param chat Message object that is to be sent
     * @return The persisting, non self reporting sender
     */
    public static ChatMessageSender createNoCallback(Chat chat) {
        return new ChatMessageSender(chat, true, false);
    }

    /**
     * Builds the multipart form for an image: user and business ids, automate as "1" or "0", the
     * image message type, the image file as image/jpeg, the app's versionCode and the URL-encoded
     * body text. imagePath is parsed as a URI, and its path part is used to open the local file.
     */
    public static RequestBody buildImageRequest(String mUserId, int businessId, String body, String imagePath, boolean automate) {
        Uri imageUri = Uri.parse(imagePath);
        File imgFile = new File(imageUri.getPath());
        okhttp3.MultipartBody.Builder requestBodyBuilder = new okhttp3.MultipartBody.Builder();
        requestBodyBuilder.setType(okhttp3.MultipartBody.FORM);
        // Params
        requestBodyBuilder.addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"user_id\""),
                RequestBody.create(null, mUserId));
        requestBodyBuilder.addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"business_id\""),
                RequestBody.create(null, businessId + ""));
        requestBodyBuilder.addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"automate\""),
                RequestBody.create(null, automate ? "1" : "0"));
        //Send type 1 to indicate this is an image type message
        requestBodyBuilder.addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"message_type\""),
                RequestBody.create(null, String.valueOf(Constants.IMAGE_MESSAGE_TYPE)));
        requestBodyBuilder.addFormDataPart("image", imagePath, RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), imgFile));
        RequestBody welraroVersion = RequestBody.create(null, WelraroLib.getAppPackageInfo().versionCode + "");
        requestBodyBuilder.addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"app_version\""), welraroVersion);

        RequestBody encodedBody;
        try {
            // The body is URL-encoded as UTF-8, so "hi there" becomes "hi+there"; the fallback
            // uses the platform default encoding.
            encodedBody = RequestBody.create(null, URLEncoder.encode(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            //this should never happen if UTF-8 is not supported then java is no longer cross-platform
            encodedBody = RequestBody.create(null, URLEncoder.encode(body));
            AnalyticUtils.logException(e, e.getMessage());
        }
        requestBodyBuilder.addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"body\""), encodedBody);

        return requestBodyBuilder.build();
    }

    /**
     * Uploads an image chat whose image path is the second entry of getNonHslSmartActionParams.
     * Results always go through onSendSucceeded or onSendFailed, whatever reportToSelf is.
     */
    void uploadImage() throws JSONException {
        final ChatModel chatModel = chat.getChatModel();

        okhttp3.OkHttpClient config = new okhttp3.OkHttpClient();
        String imagePath = chat.getNonHslSmartActionParams().get(1);
        final RequestBody requestBody = buildImageRequest(userId, chatModel.getBusinessId(),
                chat.getDisplayText(), imagePath, true);

        // Writing the multipart body into a buffer first yields a request body of known length and
        // turns write errors into a failed send before any network call.
        okio.Buffer buffer = new okio.Buffer();
        try {
            requestBody.writeTo(buffer);
        } catch (IOException e) {
            if (WelraroLib.isDebugEnabled()) {
                e.printStackTrace();
            }
            onSendFailed(e.getMessage() + " While writing to OkHttp Buffer");
            return;
        }
        String url = WelraroLib.getBaseUrl() + "/v6/log_message_sent_from_user/";
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(RequestBody.create(requestBody.contentType(), buffer.readByteString()));
        final Request request = requestBuilder.build();

        // REQUEST THE SERVER
        okhttp3.Call call = config.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final okhttp3.Call call, final IOException exception) {
                LogUtils.logD("ImageChat", "Unexpected code " + exception.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSendFailed(exception.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(final okhttp3.Call call, Response response) throws IOException {
                final String responseStr;
                try {
                    responseStr = response.body().string();
                    final JSONArray responseArray = new JSONArray(responseStr);
                    // The body from the first element's fields replaces the chat's local body on
                    // the main thread, just before success handling.
                    final String newBody = responseArray.getJSONObject(0).getJSONObject("fields").getString("body");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatModel.setBody(newBody);
                            onSendSucceeded(responseArray);
                        }
                    });
                } catch (final JSONException | IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSendFailed(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the text message and hands the raw Retrofit result to callback, without touching the
     * chat's status, the database or BusinessStatus. Unlike sendWithListener, it never adds the
     * automated flag.
     */
    void sendWithCallback(retrofit2.Callback<JsonArray> callback) throws JSONException {
        ChatModel chatModel = chat.getChatModel();
        HashMap<String, Object> messageData = new HashMap<>();
        messageData.put("user_id", userId);
        messageData.put("business_id", chatModel.getBusinessId());
        messageData.put("body", chatModel.getBody());
        // message_type is included only when it is not -1.
        if (chatModel.getGogoMessageType() != -1) {
            messageData.put("message_type", chatModel.getGogoMessageType());
        }

        MessageApi messageApi = ServiceFactory.createService(MessageApi.class);
        messageApi.logSentMessage(messageData).enqueue(callback);
    }

    public void send() {
        sendWithListener(null);
    }

    /**
     * Unsuccessful responses and JSON parse errors are routed into onFailure, so both take one
     * failure path. With reportToSelf true, the callback is still reached through listener, after
     * the chat has been updated.
     */
    public void sendWithListener(final SendCallback callback) {
        ChatModel chatModel = chat.getChatModel();
        this.listener = callback;

        HashMap<String, Object> messageData = new HashMap<>();
        messageData.put("user_id", userId);
        messageData.put("business_id", chatModel.getBusinessId());
        messageData.put("body", chatModel.getBody());
        if (chatModel.getGogoMessageType() != -1) {
            messageData.put("message_type", chatModel.getGogoMessageType());
        }
        // Messages not from the user are flagged as automated.
        if (!chatModel.fromUser()) {
            messageData.put("automated", 1);
        }

        MessageApi messageApi = ServiceFactory.createService(MessageApi.class);
        messageApi.logSentMessage(messageData).enqueue(new retrofit2.Callback<JsonArray>() {
            @Override
            public void onResponse(retrofit2.Call<JsonArray> call, retrofit2.Response<JsonArray> response) {
                if (ValidationUtils.isResponseSuccessful(response)) {
                    try {
                        // The Gson array is converted to an org.json array through its JSON text.
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        if (reportToSelf) {
                            onSendSucceeded(jsonArray);
                        } else {
                            if (callback != null) {
                                callback.onSendSuccess(jsonArray);
                            }
                        }
                    } catch (JSONException e) {
                        AnalyticUtils.logException(e);
                        onFailure(call, e);
                    }
                } else {
                    onFailure(call, new IOException("response is not valid"));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonArray> call, Throwable e) {
                if (reportToSelf) {
                    onSendFailed(e.getMessage());
                } else {
                    if (callback != null) {
                        callback.onSendFailure(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Marks the chat FAILED and saves it, then notifies BusinessStatus when persisting, and
     * finally passes msg to the listener.
     */
    void onSendFailed(String msg) {
        ChatModel chatModel = chat.getChatModel();
        chatModel.setMessageStatus(ChatModel.MessageStatus.FAILED);
        ChatManager.getInstance().saveChat(chat);
        if (persistLocally)
            BusinessStatus.onMessageFailed(chat);
        if (listener != null) {
            listener.onSendFailure(msg);
        }
    }

    /**
     * Reads id and sort_id from the first element's fields, marks the chat SENT and inserts it.
     * The listener hears of success before BusinessStatus, which is told only when persisting and
     * pending messages remain. If those fields are missing, the JSONException is only printed and
     * neither the listener nor BusinessStatus is notified.
     */
    void onSendSucceeded(JSONArray response) {
        try {
            ChatModel messageModel = chat.getChatModel();

            JSONObject jsonChat = response.getJSONObject(0).getJSONObject("fields");

            messageModel.setMessageStatus(ChatModel.MessageStatus.SENT);
            messageModel.setId(jsonChat.getInt("id"));
            messageModel.setSortId(jsonChat.getInt("sort_id"));
            ChatManager.getInstance().insertChat(chat);

            if (listener != null) {
                listener.onSendSuccess(response);
            }

            if (persistLocally && !BusinessStatus.pendingMessages.isEmpty()) {
                BusinessStatus.onMessageSent(chat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the outcome of a send: success carries the server's response array and failure the
     * error message.
     */
    public interface SendCallback {
        void onSendSuccess(JSONArray response);

        void onSendFailure(String reason);
    }
}
