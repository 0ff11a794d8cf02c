package co.welraro.service.retrofit;

import com.google.gson.JsonObject;

import i.b_2;
import i.y.a_2;
import i.y.e_2;
import i.y.l;
import i.y.m;
import i.y.p;
import i.y.q;

public interface OnBoardingService {

    /**
     * TEMP_LOGIN and PATH_USER2 carry the /api prefix, while the OTP and username paths below do
     * not.
     */
    @l(TEMP_LOGIN)
    b_2<JsonObject> tempLogin(@a_2 JsonObject body);

    @e_2(RESEND_OTP)
    b_2<JsonObject> resendOTP(@q("mobile_no") String mobileNo);

    @e_2(VERIFY_OTP)
    b_2<JsonObject> verifyOTP(@q("mobile_no") String mobileNo, @q("auth_code") String authCode);

    @l(UPDATE_USERNAME)
    b_2<JsonObject> updateUserName(@a_2 JsonObject body);

    /**
     * The {user_id} placeholder in PATH_USER2 matches the name given to the userId parameter's
     * annotation.
     */
    @m(PATH_USER2)
    b_2<JsonObject> performUser2(@p("user_id") String userId, @a_2 JsonObject json);

    /**
     * These three paths have no /api prefix, unlike the two below.
     */
    String RESEND_OTP = "/v6.1/resend_otp/";
    String VERIFY_OTP = "/v6.1/verify_otp/";
    String UPDATE_USERNAME = "/v6.1/update_username/";

    String TEMP_LOGIN = "/api/v6.1/temp_user/";
    String PATH_USER2 = "/api/v6.1/user2/{user_id}/";
}
