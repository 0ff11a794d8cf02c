/*
 * Retrofit interface for two asynchronous chat calls that send JSON bodies; each result arrives
 * through the supplied Callback, not as a return value.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface ChatServices {
    /**
     * The body is a JSON array, so many entries go in one request.
     */
    @POST("/v6/mark_message_received/")
    public void markChatReceived(@Header("Authorization") String authKey,
                                 @Body JsonArray body, Callback<JsonObject> response);

    /**
     * The user id is inserted into the path, and the JSON object is sent with PUT.
     */
    @PUT("/api/v1/chat_message/{user_id}")
    public void acknowledgeChatMessage(@Header("Authorization") String authKey,
                                       @Path("user_id") String userId,
                                       @Body JsonObject body,
                                       Callback<JsonObject> callback);
}
