/*
 * Sends the SDK's backend requests: each method builds a new service from
 * Constants.getRestAdapter, fills in the request body and passes API.AUTHORIZATION with it. Most
 * methods target SDKValues.getApiBase(), and the movie, shopping and COD methods target a URL the
 * caller passes in. The wallet, coupon, referral and payment-status methods read the signed-in
 * user from Preferences, put user_id in the body and add a hash field that
 * StringUtils.getHashString builds from some request values plus the username. Callback methods
 * return at once, while getShoppingDetail, getSKUs and getWalletHistory block their caller.
 */
package co.welraro.sdk.utils;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.payment.InitiateTransactionRequest;
import co.welraro.sdk.model.response.AddToWalletStatusResponse;
import co.welraro.sdk.model.response.CouponValidationResponse;
import co.welraro.sdk.model.response.CouponsResponse;
import co.welraro.sdk.model.response.InitiateTransactionResponse;
import co.welraro.sdk.model.response.User2Response;
import co.welraro.sdk.model.response.WalletBalanceResponse;
import co.welraro.sdk.model.response.WalletTransactionHistoryResponse;
import co.welraro.sdk.model.shopping.ShoppingDetail;
import co.welraro.sdk.model.shopping.SkuResponse;
import co.welraro.sdk.movies.MovieDetailsService;
import co.welraro.sdk.movies.model.MovieDetailsWrapper;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.retrofitServices.ChatServices;
import co.welraro.sdk.retrofitServices.ExpertServices;
import co.welraro.sdk.retrofitServices.FoodServices;
import co.welraro.sdk.retrofitServices.UserServices;
import co.welraro.sdk.shopping.shipping.ShippingDetails;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrofitUtils {

    /**
     * BACKEND API START
     */
    public static void putAcknowledgeChat(JsonObject data, Callback<JsonObject> callback) {
        // A new adapter and service are created on every call, and this class caches nothing. The
        // stored user id is passed to the chat service along with the body.
        ChatServices services = Constants.getRestAdapter(SDKValues.getApiBase()).create(ChatServices.class);
        services.acknowledgeChatMessage(API.AUTHORIZATION, Preferences.getUserId(), data, callback);
    }

    public static void markChatReceived(JsonArray jsonArray) {
        ChatServices services = Constants.getRestAdapter(SDKValues.getApiBase()).create(ChatServices.class);
        // Both outcomes are dropped, so the caller never learns whether the messages were marked.
        services.markChatReceived(API.AUTHORIZATION, jsonArray, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                // The result is ignored
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public static void getAllExperts(int pageNumber, String subCategories, Callback<JsonArray> callback) {
        ExpertServices services = Constants.getRestAdapter(SDKValues.getApiBase()).create(ExpertServices.class);
        // The service takes subCategories before pageNumber, which is the reverse of this method's
        // parameter order.
        services.getExpert(API.AUTHORIZATION, subCategories, pageNumber, callback);
    }

    public static void updateUserData(JsonObject userData, Callback<User2Response> callback) {
        UserServices services = Constants.getRestAdapter(SDKValues.getApiBase()).create(UserServices.class);
        services.updateUserDataOld(API.AUTHORIZATION, Preferences.getUserId(), userData, callback);
    }

    public static void login(JsonObject data, Callback<User2Response> callback) {
        // A null callback is replaced with one that does nothing, so the service always gets a
        // listener and the login request is still sent.
        if (null == callback) {
            callback = new Callback<User2Response>() {

                @Override
                public void success(User2Response responses, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            };
        }
        UserServices services = Constants.getRestAdapter(SDKValues.getApiBase()).create(UserServices.class);
        services.login(API.AUTHORIZATION, data, callback);
    }

    /**
     * Send order status
     *
     * @param orderId     zomato order id
     * @param orderStatus zomato order status
     */
    public static void postOrderStatus(String orderId, int orderStatus, int businessId) {
        // Here status and business_id are added as numbers, user_id comes from Preferences, and
        // device_platform is always 0.
        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("order_id", orderId);
        dataObject.addProperty("business_id", businessId);
        dataObject.addProperty("user_id", Preferences.getUserId());
        dataObject.addProperty("status", orderStatus);
        dataObject.addProperty("device_platform", 0);

        FoodServices services = Constants.getRestAdapter(SDKValues.getApiBase()).create(FoodServices.class);
        // Both the response and any error are discarded.
        services.sendZomatoOrderStatus(API.AUTHORIZATION, dataObject, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public static void getMovieDetails(String cineplexUrl, Map<String, String> params, Callback<MovieDetailsWrapper> movieDetailsWrapperCallback) {
        // This uses the caller's base URL, not the SDK API base, so the request goes to whatever
        // host cineplexUrl names.
        MovieDetailsService detailsServices = Constants.getRestAdapter(cineplexUrl).create(MovieDetailsService.class);
        detailsServices.getMovieDetails(params, movieDetailsWrapperCallback);
    }

    public static ShoppingDetail getShoppingDetail(String url, Map<String, String> params) {
        ShoppingDetail details = null;
        // This blocks the calling thread until the response arrives. A RetrofitError is logged and
        // turned into a null return, so callers must treat null as failure.
        try {
            RetrofitService service = Constants.getRestAdapter(url).create(RetrofitService.class);
            details = service.getShoppingDetails(params);
        } catch (RetrofitError e) {
            Log.e("GetShoppingDetails", "getShoppingDetail: " + e.getMessage());
            e.printStackTrace();
        }
        return details;
    }
    
    public static void checkCODForProduct(String url, String apiKey, Callback<JsonObject> callback) {
        RetrofitService service = Constants.getRestAdapter(url).create(RetrofitService.class);
        service.checkCODForProduct(apiKey, callback);
    }

    public static SkuResponse getSKUs(String url, Map<String, String> params) {
        SkuResponse response = null;
        // This follows the same pattern as getShoppingDetail: it blocks, and it returns null on a
        // RetrofitError.
        try {
            RetrofitService service = Constants.getRestAdapter(url).create(RetrofitService.class);
            response = service.getSkus(params);
        } catch (RetrofitError e) {
            Log.e("GetSKUs", "getSKUs: " + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    public static void postShippingDetails(String url, Map<String, String> params, ShippingDetails details, Callback<Map<String, String>> callback) {
        // This is the only call here that uses the three-argument adapter factory, passing 90 and
        // 2 along with the URL.
        RetrofitService service = Constants.getRestAdapter(url, 90, 2).create(RetrofitService.class);
        service.postShippingDetails(params, details, callback);
    }
    
    /**
     * Wallet and Payment related methods
     */

    public static void createWallet(Callback<BaseApiResponse> callback) {
        RetrofitService service = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);

        JsonObject data = new JsonObject();
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        // The hash is built from the username alone. The body carries user_id and the hash, but
        // not the username.
        data.add("hash", new JsonPrimitive(StringUtils.getHashString(Preferences.getUsername())));

        service.createWallet(API.AUTHORIZATION, data, callback);
    }

    public static void initiateTransaction(InitiateTransactionRequest data, Callback<InitiateTransactionResponse> initiateTransactionCallback) {
        RetrofitService service = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);
        // The request object is passed on unchanged, and no user_id or hash is added here.
        service.initiateTransaction(API.AUTHORIZATION, data, initiateTransactionCallback);
    }

    public static void orderUsingWallet(String reference, String payment_id, Callback<BaseApiResponse> callback) {
        RetrofitService service = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);

        // The hash inputs are reference, payment_id and username, in that order. The reference is
        // sent under the key transaction_id.
        String savedHash = StringUtils.getHashString(reference, payment_id, Preferences.getUsername());

        JsonObject data = new JsonObject();
        data.add("transaction_id", new JsonPrimitive(reference));
        data.add("payment_id", new JsonPrimitive(payment_id));
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("hash", new JsonPrimitive(savedHash));

        service.orderUsingWallet(API.AUTHORIZATION, data, callback);
    }

    public static void fetchCouponCodes(float orderAmount, int businessId, JsonObject senderData, String merchant, Callback<CouponsResponse> coupponFetchCallback) {
        RetrofitService service = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);
        // The hash inputs are businessId, orderAmount and username, in that order, which is not
        // the order of the fields in the body.
        String savedHash = StringUtils.getHashString(businessId, orderAmount, Preferences.getUsername());

        JsonObject data = new JsonObject();
        data.add("amount", new JsonPrimitive(orderAmount));
        data.add("business_id", new JsonPrimitive(businessId));
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("hash", new JsonPrimitive(savedHash));

        // When StringUtils.isEmpty reports merchant as empty, the merchant key is left out of the
        // body.
        if (!StringUtils.isEmpty(merchant)) {
            data.add("merchant", new JsonPrimitive(merchant));
        }

        // The caller's extra data is nested whole under the data key, and a null value leaves that
        // key out.
        if (senderData != null) {
            data.add("data", senderData);
        }

        service.fetchCoupons(API.AUTHORIZATION, data, coupponFetchCallback);
    }

    public static void validateCouponCode(String code, float orderAmount, int businessId, JsonObject senderData, String merchant, Callback<CouponValidationResponse> callback) {
        RetrofitService service = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);
        // Here the coupon code is added to the hash between the amount and the username, giving
        // businessId, orderAmount, code, username.
        String hash = StringUtils.getHashString(businessId, orderAmount, code, Preferences.getUsername());

        JsonObject data = new JsonObject();
        data.add("code", new JsonPrimitive(code));
        data.add("amount", new JsonPrimitive(orderAmount));
        data.add("business_id", new JsonPrimitive(businessId));
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("hash", new JsonPrimitive(hash));

        if (!StringUtils.isEmpty(merchant)) {
            data.add("merchant", new JsonPrimitive(merchant));
        }

        if (senderData != null) {
            data.add("data", senderData);
        }


        service.validateCoupon(API.AUTHORIZATION, data, callback);
    }

    public static void notifyBackendOfCitrusTransaction(String transaction_id) {
        RetrofitService service = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);
        String hash = StringUtils.getHashString(transaction_id, Preferences.getUsername());

        JsonObject data = new JsonObject();
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("transaction_id", new JsonPrimitive(transaction_id));
        data.add("hash", new JsonPrimitive(hash));
        // The reply is ignored and failures are silent, so this only informs the backend of the
        // transaction id.
        service.notifyCitrusPayment(API.AUTHORIZATION, data, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    public static void updateWalletBalance() {
        // On a successful response, the details are stored in the singleton before the local
        // broadcast, so receivers of intent_wallet_update read the new state. Analytics are logged
        // last. A response with isSuccess() false, or a network failure, changes nothing.
        updateWalletBalance(new Callback<WalletBalanceResponse>() {
            @Override
            public void success(WalletBalanceResponse walletBalanceResponse, Response response) {
                if (walletBalanceResponse.isSuccess()) {
                    WelraroSingleton.INSTANCE.setWalletDetails(walletBalanceResponse.getWalletDetails());

                    Intent intentWalletUpdate = new Intent("intent_wallet_update");
                    // LocalBroadcastManager delivers only inside this app process, using the
                    // context held by Constants.
                    LocalBroadcastManager.getInstance(Constants.getContext()).sendBroadcast(intentWalletUpdate);
                    Analytics.logUserWalletDetails();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public static void updateWalletBalance(Callback<WalletBalanceResponse> callback) {
        RetrofitService restApi = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);

        // The body has the same shape as in createWallet: user_id plus a hash of the username.
        String savedHash = StringUtils.getHashString(Preferences.getUsername());
        JsonObject data = new JsonObject();
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("hash", new JsonPrimitive(savedHash));

        restApi.getWalletBalance(API.AUTHORIZATION, data, callback);
    }

    /**
     * This is a blocking call with no catch, so a RetrofitError thrown by the service reaches the
     * caller.
     */
    public static WalletTransactionHistoryResponse getWalletHistory(int start, int limit) {
        JsonObject data = new JsonObject();
        String hash = StringUtils.getHashString(Preferences.getUsername());

        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("start", new JsonPrimitive(start));
        // The limit is sent under the key offset. For example, start 20 and limit 10 produce
        // {"start":20,"offset":10}.
        data.add("offset", new JsonPrimitive(limit));
        data.add("hash", new JsonPrimitive(hash));

        RetrofitService restAdapter = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);
        return restAdapter.fetchWalletHistory(API.AUTHORIZATION, data);
    }

    public static void getAddToWalletStatus(String transactionId, Callback<AddToWalletStatusResponse> callback) {
        RetrofitService restAdapter = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);

        String savedHash = StringUtils.getHashString(transactionId, Preferences.getUsername());
        JsonObject data = new JsonObject();
        data.add("transaction_id", new JsonPrimitive(transactionId));
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("hash", new JsonPrimitive(savedHash));

        restAdapter.checkAddtoWalletStatus(API.AUTHORIZATION, data, callback);
    }

    public static void refundToBank(String transactionId, long walletReferenceNo, float refundAmount, long uniqueId, Callback<BaseApiResponse> callback) {
        RetrofitService restAdapter = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);

        // uniqueId is sent in the body but is not a hash input. The hash covers transactionId,
        // walletReferenceNo, refundAmount and username.
        String savedHash = StringUtils.getHashString(transactionId, walletReferenceNo, refundAmount, Preferences.getUsername());

        JsonObject data = new JsonObject();
        data.add("transaction_id", new JsonPrimitive(transactionId));
        data.add("user_id", new JsonPrimitive(Preferences.getUserId()));
        data.add("wallet_reference_no", new JsonPrimitive(walletReferenceNo));
        data.add("refund_amount", new JsonPrimitive(refundAmount));
        data.add("unique_id", new JsonPrimitive(uniqueId));
        data.add("hash", new JsonPrimitive(savedHash));

        restAdapter.refundFromWalletToBank(API.AUTHORIZATION, data, callback);
    }

    public static void validateReferralCode(String code, Callback<CouponValidationResponse> callback) {
        RetrofitService restAdapter = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);

        String hash = StringUtils.getHashString(code, Preferences.getUsername());

        JsonObject data = new JsonObject();
        // addProperty wraps each value in a JsonPrimitive, which gives the same JSON as the
        // data.add(new JsonPrimitive(...)) calls above.
        data.addProperty("user_id", Preferences.getUserId());
        data.addProperty("code", code);
        data.addProperty("hash", hash);

        restAdapter.useReferralCode(API.AUTHORIZATION, data, callback);
    }
}
