/*
 * Declares Retrofit calls for onboarding: a temporary login, resending and verifying an OTP by
 * mobile number, updating the username, and a PUT to the user2 resource. Every call returns the
 * raw JSON reply as a Gson JsonObject.
 */
package co.welraro.service.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OnBoardingService {

    @POST(TEMP_LOGIN)
    Call<JsonObject> tempLogin(@Body JsonObject body);

    @GET(RESEND_OTP)
    Call<JsonObject> resendOTP(@Query("mobile_no") String mobileNo);

    @GET(VERIFY_OTP)
    Call<JsonObject> verifyOTP(@Query("mobile_no") String mobileNo, @Query("auth_code") String authCode);

    @POST(UPDATE_USERNAME)
    Call<JsonObject> updateUserName(@Body JsonObject body);

    @PUT(PATH_USER2)
    Call<JsonObject> performUser2(@Path("user_id") String userId, @Body JsonObject json);

    String RESEND_OTP = "/v6.1/resend_otp/";
    String VERIFY_OTP = "/v6.1/verify_otp/";
    String UPDATE_USERNAME = "/v6.1/update_username/";

    String TEMP_LOGIN = "/api/v6.1/temp_user/";
    /**
     * The {user_id} segment is filled from performUser2's userId argument.
     */
    String PATH_USER2 = "/api/v6.1/user2/{user_id}/";
}
