/*
 * Retrofit interface for one GET request on the base path, sending user id, keyword, latitude and
 * longitude as query parameters and returning the parsed results wrapper.
 */
package co.welraro.sdk.search;

import co.welraro.sdk.search.model.QueryResults;

import retrofit.http.GET;
import retrofit.http.Query;

public interface SearchService {

    @GET("/")
    QueryResults.QueryResultsWrapper getSearchResults(@Query("user_id") String userId,
                                                      @Query("query") String keyword,
                                                      @Query("lat") String lat,
                                                      @Query("lng") String lon) throws Exception;
}
