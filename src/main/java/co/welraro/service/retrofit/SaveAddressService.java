/*
 * Retrofit 1 endpoints for a user's saved addresses: listing by user id, creating, and two PUT
 * calls on the per-address path. Every call carries the Authorization header and answers through
 * an asynchronous Callback. The list arrives as ApiResponse of Address and the writes as raw
 * JsonObject.
 */
package co.welraro.service.retrofit;

import ai.welraro.android.sdk.data.api.ApiResponse;
import co.welraro.sdk.database.Address;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SaveAddressService {

    @GET("/api/v6/saved_address/")
    void fetchAddressList(@Header("Authorization") String auth,
                          @Query("user__id") String user_id,
                          Callback<ApiResponse<Address>> cb);

    @POST("/api/v6/saved_address/")
    void addSavedAddress(@Header("Authorization") String auth,
                         @Body JsonObject json,
                         Callback<JsonObject> cb);

    @PUT("/api/v6/saved_address/{id}/")
    void editSavedAddress(@Header("Authorization") String auth,
                          @Path("id") int address_id,
                          @Body JsonObject json,
                          Callback<JsonObject> cb);

    /**
     * Sends a PUT to the same per-id path as editSavedAddress, so the request differs from an edit
     * only in the JSON body the caller builds.
     */
    @PUT("/api/v6/saved_address/{id}/")
    void deleteSavedAddress(@Header("Authorization") String auth,
                            @Path("id") int address_id,
                            @Body JsonObject json,
                            Callback<JsonObject> cb);

}
