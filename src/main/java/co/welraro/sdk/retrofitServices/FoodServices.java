/*
 * Retrofit interface for restaurant lookups and an order-status post, all asynchronous with
 * results handed to a Callback. Both lookups hit the root path, so the RestAdapter's base URL
 * decides the endpoint.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface FoodServices {

    /**
     * Fixed-parameter form: the restaurant id is sent as res_id.
     */
    @GET("/")
    void getRestaurantDetails(@Header("Authorization") String authKey,
                              @Query("business_id") int id,
                              @Query("user_id") String userId,
                              @Query("res_id") int res_id,
                              Callback<JsonArray> callback);

    /**
     * Overload for free-form filters: each map entry becomes an extra query parameter next to
     * business_id and user_id.
     */
    @GET("/")
    void getRestaurantDetails(@Header("Authorization") String authKey,
                              @Query("business_id") int id,
                              @Query("user_id") String userId,
                              @QueryMap Map<String, String> map,
                              Callback<JsonArray> callback);

    /**
     * Posts a JSON object body and expects a JSON object back.
     */
    @POST("/zomato_app_order_status/")
    void sendZomatoOrderStatus(@Header("Authorization") String authKey,
                               @Body JsonObject body,
                               Callback<JsonObject> callback);
}
