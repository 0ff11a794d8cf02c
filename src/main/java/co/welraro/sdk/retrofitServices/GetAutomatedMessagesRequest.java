/*
 * Retrofit interface with one asynchronous GET for custom messages: the business id goes into the
 * path, the user id and message type go as query values, and the JSON array reaches the callback.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GetAutomatedMessagesRequest {

    @GET("/v6/get_custom_message_for_business/{business_id}/")
    void getAutomatedMessages(@Header("Authorization") String authKey,
                              @Path("business_id") int id,
                              @Query("user_id") String userId,
                              @Query("msg_type") String msgType,
                              Callback<JsonArray> callback);
}
