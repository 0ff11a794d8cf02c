/*
 * Retrofit interface with one asynchronous GET for a user's unreceived messages; the user id fills
 * the path and timeSince is sent as a long query value.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GetMessagesRequest {

    @GET("/v6/get_unreceived_messages/{user_id}/")
    void getMessages(@Header("Authorization") String authKey,
                     @Path("user_id") String userId,
                     @Query("time_since") long timeSince,
                     Callback<JsonArray> callback);
}
