/*
 * Retrofit interface with one asynchronous GET that fetches a push message by id; the message id
 * fills the push_id path segment and the user id is a query value.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GetPushMessagesRequest {

    @GET("/v6/get_push_message/{push_id}/")
    public void getPushMessages(@Header("Authorization") String authKey,
                                @Path("push_id") String messageId,
                                @Query("user_id") String userId,
                                Callback<JsonArray> callback);
}
