/*
 * Retrofit interface with one blocking GET that returns business records, filtered by modification
 * time and via name.
 */
package co.welraro.sdk.retrofitServices;

import ai.welraro.android.sdk.data.api.ApiResponse;
import co.welraro.sdk.database.Business;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface BusinessService {

    /**
     * The path already carries format=json, and the two query values are appended after it.
     */
    @GET("/api/v6/business/?format=json")
    ApiResponse<Business> getBusinessData(@Header("Authorization") String authKey,
                                          @Query("modified_at__gte") String modifiedGte,
                                          @Query("via_name") String viaName);
}
