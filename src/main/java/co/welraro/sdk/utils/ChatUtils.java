/*
 * Chat helpers: fetching a restaurant's chat form from a remote service and passing it to
 * ChatService, building and sending text messages, tracking chats whose payment is under way (in
 * memory) or finished (in preferences), and finding chats in a list of chat elements. Both
 * download methods parse the first element of the returned array through parseStoreAndReturn and
 * report to an optional callback; they differ only in how the request is built. Payment tracking
 * is process-wide static state.
 */
package co.welraro.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.BaseChatElement;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.retrofitServices.FoodServices;
import co.welraro.sdk.smartaction.SmartActionsHelper;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatUtils {
    /**
     * Ids of chats whose payment is in progress, held only in memory. Duplicates are allowed and
     * List.remove drops one copy, so an id added twice is still in process after one removal.
     */
    private static final List<String> PAYMENT_PROCESSING_CHAT_IDS = new ArrayList<>();
    private static final String NOTE = "{note}";
    /**
     * Separator for the completed-payment ids kept as one preference string; an id containing it
     * would split into two when read back.
     */
    private static final String DELIMITER = "\u201a\u2017\u201a";

    /**
     * Appends the note marker after a space, so "Pay now" becomes "Pay now {note}".
     */
    public static String getNoteMessage(String message) {
        return String.format("%s %s", message, NOTE);
    }

    /**
     * Expects an object with a "fields" object and a "pk" string, throwing JSONException if either
     * is missing; the chat is marked as a form and handed to ChatService.messageReceived before it
     * is returned.
     */
    public static Chat parseStoreAndReturn(JSONObject jsonObject) throws JSONException {
        JSONObject fields = jsonObject.getJSONObject("fields");
        Chat chat = new Chat(fields);
        chat.id = jsonObject.getString("pk");
        chat.setForm(true);

        ChatService.messageReceived(chat);
        return chat;
    }


    /**
     * Builds the service from the URL's base, then asks for the details of one restaurant id along
     * with the current business id and user id.
     */
    public static void downloadChatMessageAndStore(String restaurantUrl, int restaurantId, final Callback<Chat> callback) {
        int businessId = WelraroSingleton.INSTANCE.getBusinessId();
        String baseUrl = IOUtils.getUrlWithPathsFromFullUrl(restaurantUrl);
        String userId = Preferences.getUserId();

        FoodServices api = Constants.getRestAdapter(baseUrl).create(FoodServices.class);
        api.getRestaurantDetails(API.AUTHORIZATION, businessId, userId, restaurantId, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray restaurantDetails, Response response) {
                try {
                    // The Gson array is turned into an org.json array through its text so
                    // parseStoreAndReturn can read it.
                    JSONArray jsonArray = new JSONArray(restaurantDetails.toString());
                    try {
                        // An empty array or a malformed first element throws here and reaches the
                        // callback as an unexpected RetrofitError.
                        Chat chat = ChatUtils.parseStoreAndReturn(jsonArray.getJSONObject(0));
                        if (callback != null)
                            callback.success(chat, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.failure(RetrofitError.unexpectedError("", e));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (callback != null)
                    callback.failure(retrofitError);
            }
        });
    }

    /**
     * Same flow as the restaurant-id form, but the URL's query parameters travel as a map and the
     * base is the URL with its query removed.
     */
    public static void downloadChatMessageAndStore(String restaurantUrl, final Callback<Chat> callback) {
        int businessId = WelraroSingleton.INSTANCE.getBusinessId();
        String userId = Preferences.getUserId();

        Uri uri = Uri.parse(restaurantUrl);
        String baseUrl = Functions.getUrlWithoutQuery(uri);
        Map<String, String> qparams = Functions.getQueryMap(uri);

        FoodServices api = Constants.getRestAdapter(baseUrl).create(FoodServices.class);
        api.getRestaurantDetails(API.AUTHORIZATION, businessId, userId, qparams, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray restaurantDetails, Response response) {
                try {
                    JSONArray jsonArray = new JSONArray(restaurantDetails.toString());
                    try {
                        Chat chat = ChatUtils.parseStoreAndReturn(jsonArray.getJSONObject(0));
                        if (callback != null)
                            callback.success(chat, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.failure(RetrofitError.unexpectedError("", e));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (callback != null)
                    callback.failure(retrofitError);
            }
        });
    }

    public static void sendSimpleTextMessage(String message, Business business, @Chat.FROMTO int fromto, int messageType) {
        sendSimpleTextMessage(message, business, fromto, messageType, null);
    }

    /**
     * Passes -1 as the message type, which the full overload treats as leaving the chat's default
     * type.
     */
    public static void sendSimpleTextMessage(String message, Business business, @Chat.FROMTO int fromto, String agent) {
        sendSimpleTextMessage(message, business, fromto, -1, agent);
    }

    /**
     * A null agent and a type of -1 both leave the chat's own values untouched; the built chat
     * goes to ChatService.sendMessage.
     */
    public static void sendSimpleTextMessage(String message, Business business, @Chat.FROMTO int fromto, int messageType, String agent) {
        Chat chat = new Chat(message, business, fromto);
        if(agent != null) {
            chat.setAgent(agent);
        }

        if(messageType != -1) {
            chat.setMessageType(messageType);
        }

        ChatService.sendMessage(chat);
    }

    public static void addChatPaymentToProcessing(String chatId) {
        PAYMENT_PROCESSING_CHAT_IDS.add(chatId);
    }

    public static void removeChatPaymentFromProcessing(String chatId) {
        PAYMENT_PROCESSING_CHAT_IDS.remove(chatId);
    }

    public static boolean isChatPaymentInProcess(String chatId) {
        return PAYMENT_PROCESSING_CHAT_IDS.contains(chatId);
    }

    public static List<String> getPaymentCompletedChatIds() {
        // TextUtils.split returns an empty array for an empty string, so no stored ids gives an
        // empty list; copying into an ArrayList makes the list growable, which
        // addChatIdToCompletedPayments relies on.
        return new ArrayList<>(Arrays.asList(TextUtils.split(Preferences.getPaymentCompletedChatIds(), DELIMITER)));
    }

    public static void addChatIdToCompletedPayments(String chatId) {
        // Reads, appends and writes back the whole string, and an id already present is added
        // again. With stored ids a and b, adding c stores a, b and c joined by the delimiter.
        List<String> paymentCompletedChatIds = getPaymentCompletedChatIds();
        paymentCompletedChatIds.add(chatId);

        String idsString = TextUtils.join(DELIMITER, paymentCompletedChatIds);
        Preferences.setPaymentCompletedChatIds(idsString);
    }

    public static PaymentSmartAction getPaymentSmartAction(Chat chat) {
        // The helper's return value is discarded; the result comes from Gson reading the chat's
        // JSON string as a PaymentSmartAction.
        SmartActionsHelper.getSmartActionPaymentParameters(chat, SmartActionsHelper.getSmartActionParameters(chat));

        return IOUtils.getGson().fromJson(chat.getJsonString(), PaymentSmartAction.class);
    }

    public static int getChatPositionByChatId(List<BaseChatElement> chats, String chatId){
        // Return -1 if chatId is null or could not be found
        if(chatId != null){
            // Only normal chat elements are compared, and only they are cast to Chat; the first
            // match wins.
            int count = chats.size();

            for(int i = 0; i != count; ++i){
                BaseChatElement chatElement = chats.get(i);

                if(chatElement.getChatElementType() == BaseChatElement.NORMAL_CHAT_ELEMENT && chatId.equals(((Chat)chatElement).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean isNonHslChatTypeTaskBoxOrFormOrCarousel(Chat chat) {
        String message = chat.MESSAGE;
        if(!TextUtils.isEmpty(message)) {
            if(message.startsWith("{carousel}") || message.startsWith("{chatform}")) {
                return true;
            }
        }
        String id = chat.getId();
        return id.startsWith("TSK") || id.startsWith("FRM");
    }

    // This returns a 0 based index.
    public static int getLatestNormalChatPosInList(List<BaseChatElement> chatList) {
        // Starting at -1 makes the first element's index 0. For [header, normal, normal] the
        // result is 1; with no normal element the last index is returned, and an empty list gives
        // -1.
        int latestMessageIndex = -1;

        for(BaseChatElement element : chatList) {
            ++latestMessageIndex;

            if(element.getChatElementType() == BaseChatElement.NORMAL_CHAT_ELEMENT) {
                break;
            }
        }

        return latestMessageIndex;
    }
}
