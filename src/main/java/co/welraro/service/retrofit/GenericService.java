/*
 * Declares a Retrofit 1 POST that sends a JSON body with an Authorization header to the
 * referral-code path and delivers the parsed ReferralCodeResponse asynchronously through the
 * supplied Callback.
 */
package co.welraro.service.retrofit;

import co.welraro.referral.model.ReferralCodeResponse;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface GenericService {

    @POST("/get_referral_code/")
    void getReferralCodeByUserId(@Header("Authorization") String auth,
                                         @Body JsonObject json,
                                         Callback<ReferralCodeResponse> cb);



}
