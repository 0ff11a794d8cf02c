/*
 * Retrofit interface for fetching custom, unreceived and push messages as JSON arrays, and for
 * logging a message the user sent.
 */
package ai.welraro.android.sdk.data.api;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.HashMap;

public interface MessageApi {

    @GET("/v6/get_custom_message_for_business/{business_id}/")
    Call<JsonArray> fetchCustomMessages(
            @Path("business_id") int businessId,
            @Query("msg_type") String messageType
    );

    /**
     * Both values are always sent as query parameters.
     */
    @GET("/api/v7.1/get_unreceived_messages/")
    Call<JsonArray> fetchUnreceivedMessages(
            @Query("time_since") long timeSince,
            @Query("message_id") long messageId
    );

    @GET("/v6/get_push_message/{push_id}/")
    Call<JsonArray> fetchPushMessage(
            @Path("push_id") String pushId
    );

    /**
     * The map's entries are serialized as the keys of one JSON object body.
     */
    @POST("/v6/log_message_sent_from_user/")
    Call<JsonArray> logSentMessage(@Body HashMap<String, Object> body);

}
