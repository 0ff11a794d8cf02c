/*
 * Retrofit interface that loads forms with a blocking GET and runs a location-based search
 * asynchronously.
 */
package co.welraro.sdk.retrofitServices;

import ai.welraro.android.sdk.data.api.ApiResponse;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.search.model.QueryResults;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface FormServices {

    /**
     * Blocks the calling thread and returns the parsed ApiResponse; only forms modified after the
     * given time are requested.
     */
    @GET("/api/v6/forms/")
    ApiResponse<Form> getAllForms(@Header("Authorization") String authKey, @Query("modified_at__gt") String modifiedAtGt);

    /**
     * Root path, so the base URL picks the search endpoint; lat and lng go as query values and the
     * reply is parsed into a QueryResultsWrapper.
     */
    @GET("/")
    void getSearchResult(@Header("Authorization") String authKey,
                         @Query("user_id") String userId,
                         @Query("lat") double lat,
                         @Query("lng") double lng,
                         Callback<QueryResults.QueryResultsWrapper> callback);
}
