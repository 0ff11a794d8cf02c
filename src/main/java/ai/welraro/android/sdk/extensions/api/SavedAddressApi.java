/*
 * Retrofit declarations for listing, creating and changing saved addresses. Request bodies and
 * responses stay untyped Gson JsonObjects, and both id-based calls put the integer id into the
 * same path.
 */
package ai.welraro.android.sdk.extensions.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SavedAddressApi {

  @GET("/api/v6/saved_address/")
  Call<JsonObject> getSavedAddresses();

  @PUT("/api/v6/saved_address/{id}/")
  Call<JsonObject> updateSavedAddress(@Path("id") int id, @Body JsonObject body);

  @POST("/api/v6/saved_address/")
  Call<JsonObject> createSavedAddress(@Body JsonObject body);

  @PUT("/api/v6/saved_address/{id}/")
  Call<JsonObject> patchSavedAddress(@Path("id") int id, @Body JsonObject body);
}
