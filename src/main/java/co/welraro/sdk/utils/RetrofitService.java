/*
 * Declares the HTTP endpoints that the Retrofit 1 RestAdapter turns into a working implementation
 * at runtime. RetrofitUtils builds one with
 * Constants.getRestAdapter(...).create(RetrofitService.class) for each call. A method whose last
 * parameter is a Callback returns void at once, and the Callback later gets the parsed body or a
 * RetrofitError. A method that returns a type runs synchronously on the calling thread and throws
 * RetrofitError on failure.
 */
package co.welraro.sdk.utils;

import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.banner.source.remote.BannerServiceResponse;
import co.welraro.sdk.model.payment.InitiateTransactionRequest;
import co.welraro.sdk.model.response.AddToWalletStatusResponse;
import co.welraro.sdk.model.response.CouponValidationResponse;
import co.welraro.sdk.model.response.CouponsResponse;
import co.welraro.sdk.model.response.InitiateTransactionResponse;
import co.welraro.sdk.model.response.WalletBalanceResponse;
import co.welraro.sdk.model.response.WalletTransactionHistoryResponse;
import co.welraro.sdk.model.shopping.ShoppingDetail;
import co.welraro.sdk.model.shopping.SkuResponse;
import co.welraro.sdk.shopping.shipping.ShippingDetails;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface RetrofitService {
    /**
     * The path is the root, so the base URL given to the adapter decides the real endpoint. Every
     * entry of params becomes a query-string parameter.
     */
    @GET("/")
    ShoppingDetail getShoppingDetails(@QueryMap Map<String, String> params);

    @GET("/")
    SkuResponse getSkus(@QueryMap Map<String, String> params);

    @POST("/")
    void sendToken(@Header("Authorization") String authorization, @Body JsonObject data, Callback<JsonPrimitive> callback);

    @Headers("Content-Type: application/json")
    @POST("/")
    void postShippingDetails(@QueryMap Map<String, String> headers, @Body ShippingDetails shippingDetails, Callback<Map<String, String>> callback);
    
    /**
     * The key goes in an HTTP header named apiKey, not in the query string or the body.
     */
    @GET("/")
    void checkCODForProduct(@Header("apiKey") String apiKey, Callback<JsonObject> callback);

    @GET("/api/v6/banner/")
    void getBanner(@Header("Authorization") String authorization, @Query("city__code__in") String city, Callback<JsonObject> callback);

    /**
     * This is the asynchronous form of the user_banners call. The overload below posts to the same
     * path but blocks and returns the response itself.
     */
    @POST("/v6/user_banners/")
    void getBanners(@Header("Authorization") String authorization, @Body JsonObject data, Callback<BannerServiceResponse> callback);

    @POST("/v6/user_banners/")
    BannerServiceResponse getBanners(@Header("Authorization") String authorization, @Body JsonObject data);
    
    /**
     * Wallet related API calls
     */
    @POST("/payment/create_wallet/")
    void createWallet(@Header("Authorization") String authorization, @Body JsonObject data, Callback<BaseApiResponse> callback);

    @POST("/payment/order_using_wallet/")
    void orderUsingWallet(@Header("Authorization") String authorization, @Body JsonObject data, Callback<BaseApiResponse> callback);

    @POST("/payment/coupons/")
    void fetchCoupons(@Header("Authorization") String authorization, @Body JsonObject data, Callback<CouponsResponse> callback);

    @POST("/payment/citrus_status/")
    void notifyCitrusPayment(@Header("Authorization") String authorization, @Body JsonObject data, Callback<JsonObject> callback);

    @POST("/payment/wallet_balance/")
    void getWalletBalance(@Header("Authorization") String authorization, @Body JsonObject data, Callback<WalletBalanceResponse> callback);

    /**
     * This wallet call is synchronous, so the caller's thread waits for the history and a failure
     * comes back as a thrown RetrofitError.
     */
    @POST("/payment/wallet_history/")
    WalletTransactionHistoryResponse fetchWalletHistory(@Header("Authorization") String authorization, @Body JsonObject data);

    @POST("/payment/add_to_wallet_status/")
    void checkAddtoWalletStatus(@Header("Authorization") String authorization, @Body JsonObject data, Callback<AddToWalletStatusResponse> callback);

    @POST("/payment/coupon_validation/")
    void validateCoupon(@Header("Authorization") String authorization, @Body JsonObject data, Callback<CouponValidationResponse> callback);

    @POST("/payment/refund_to_bank/")
    void refundFromWalletToBank(@Header("Authorization") String authorization, @Body JsonObject data,  Callback<BaseApiResponse> callback);

    /**
     * The body is a typed request object that the adapter's converter serializes, not a JsonObject
     * built by hand.
     */
    @POST("/payment/initiate_transaction/")
    void initiateTransaction(@Header("Authorization") String authorization, @Body InitiateTransactionRequest data,  Callback<InitiateTransactionResponse> callback);

    @POST("/use_referral_code/")
    void useReferralCode(@Header("Authorization") String authorization, @Body JsonObject data, Callback<CouponValidationResponse> callback);
}
