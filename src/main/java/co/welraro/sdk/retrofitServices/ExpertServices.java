/*
 * Retrofit interface with one asynchronous GET that sends a user id and a numeric business id as
 * query values and hands the JSON array to the callback.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface ExpertServices {

    @GET("/v6/get_online_agent/")
    public void getExpert(@Header("Authorization") String authKey,
                          @Query("user_id") String userId,
                          @Query("business_id") int id,
                          Callback<JsonArray> callback);

}
