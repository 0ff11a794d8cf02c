/*
 * Retrofit interface for feedback posts and for GET lookups whose URL is either fixed or supplied
 * per call; each method returns a Call that runs only when it is executed or enqueued.
 */
package ai.welraro.android.sdk.data.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FeedbackApi {

    /**
     * The id replaces {chat_id} in the path and the JSON object is sent as the request body.
     */
    @POST("/api/feedback/messages/{chat_id}/")
    Call<JsonObject> postMessageFeedback(
            @Path("chat_id") long id,
            @Body JsonObject body
    );

    @POST("/api/v6/app_feedback/")
    Call<Object> postAppFeedback(
            @Body JsonObject body
    );

    /**
     * An absolute URL here bypasses the client's base URL.
     */
    @GET("https://s3.ap-south-1.amazonaws.com/example-app-json/v1/OemAutoStartPermissionAddress.json")
    Call<JsonObject> fetchOemAutoStartAddress();

    /**
     * The full URL is given at call time and both values are appended as query parameters, e.g.
     * business_id=5 and user_id=abc.
     */
    @GET
    Call<JsonArray> fetchFromUrl(
            @Url String url,
            @Query("business_id") int businessId,
            @Query("user_id") String userID
    );

    @GET
    Call<JsonArray> fetchFromUrlWithResId(
            @Url String url,
            @Query("business_id") int businessId,
            @Query("user_id") String userID,
            @Query("res_id") int resId
    );

    /**
     * The response body is parsed into the wrapper's should_cache flag and result list.
     */
    @GET
    Call<QueryResults.QueryResultsWrapper> fetchNearbyResults(
            @Url String url,
            @Query("user_id") String userId,
            @Query("lat") double latitude,
            @Query("lng") double longitude
    );


    @GET
    Call<QueryResults.QueryResultsWrapper> searchResults(
            @Url String url,
            @Query("query") String query,
            @Query("user_id") String userId,
            @Query("lat") double latitude,
            @Query("lng") double longitude
    );

    @POST("/api/feedback/messages/{chat_id}/comments/")
    Call<JsonObject> postCommentFeedback(
            @Path("chat_id") long id,
            @Body JsonObject body
    );
}
