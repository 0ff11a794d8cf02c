/*
 * Retrofit 1 POST that sends an authorized JSON body to the user-id update path; the raw
 * JsonObject reply arrives through a Callback.
 */
package co.welraro.service.retrofit;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface UpdateUserIdService {

    @POST("/v6/update_user_id/")
    void updateUserId(@Header("Authorization") String auth,
                      @Body JsonObject json,
                      Callback<JsonObject> cb);
}
