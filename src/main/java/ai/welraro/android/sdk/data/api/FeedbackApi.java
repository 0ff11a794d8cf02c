package ai.welraro.android.sdk.data.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import i.b_2;
import i.y.a_2;
import i.y.e_2;
import i.y.l;
import i.y.p;
import i.y.q;
import i.y.u;

public interface FeedbackApi {

    /**
     * The {chat_id} placeholder is filled from id. The comments call below reuses the same key.
     */
    @l("/api/feedback/messages/{chat_id}/")
    b_2<JsonObject> postMessageFeedback(
            @p("chat_id") long id,
            @a_2 JsonObject body
    );

    /**
     * The response is typed as Object, so callers get no typed fields back.
     */
    @l("/api/v6/app_feedback/")
    b_2<Object> postAppFeedback(
            @a_2 JsonObject body
    );

    @e_2("https://s3.ap-south-1.amazonaws.com/example-app-json/v1/OemAutoStartPermissionAddress.json")
    b_2<JsonObject> fetchOemAutoStartAddress();

    /**
     * This annotation carries no path, so the target comes entirely from the url argument.
     */
    @e_2
    b_2<JsonArray> fetchFromUrl(
            @u String url,
            @q("business_id") int businessId,
            @q("user_id") String userID
    );

    @e_2
    b_2<JsonArray> fetchFromUrlWithResId(
            @u String url,
            @q("business_id") int businessId,
            @q("user_id") String userID,
            @q("res_id") int resId
    );

    /**
     * lat and lng are doubles. Results come wrapped with a cache flag.
     */
    @e_2
    b_2<QueryResults.QueryResultsWrapper> fetchNearbyResults(
            @u String url,
            @q("user_id") String userId,
            @q("lat") double latitude,
            @q("lng") double longitude
    );


    @e_2
    b_2<QueryResults.QueryResultsWrapper> searchResults(
            @u String url,
            @q("query") String query,
            @q("user_id") String userId,
            @q("lat") double latitude,
            @q("lng") double longitude
    );

    @l("/api/feedback/messages/{chat_id}/comments/")
    b_2<JsonObject> postCommentFeedback(
            @p("chat_id") long id,
            @a_2 JsonObject body
    );
}
