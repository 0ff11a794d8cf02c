/*
 * Retrofit interface for user account calls: login, temporary login, user data updates, detail
 * posts and OTP resends. Every method is asynchronous, returns void and hands its parsed result to
 * the Callback. The caller passes the Authorization header on each call.
 */
package co.welraro.sdk.retrofitServices;

import co.welraro.sdk.model.response.User2Response;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserServices {

    /**
     * PUTs a JSON body to the user record named by the path id and parses the reply as
     * User2Response.
     */
    @PUT("/api/v6/user2/{user_id}/")
    void updateUserDataOld(@Header("Authorization") String authKey,
                           @Path("user_id") String userId,
                           @Body JsonObject body, Callback<User2Response> response);

    @POST("/api/v6/user2/")
    public void login(@Header("Authorization") String authKey,
                      @Body JsonObject body, Callback<User2Response> response);

    @POST("/api/v6/temp_user/")
    public void tempLogin(@Header("Authorization") String authKey,
                          @Body JsonObject body, Callback<JsonObject> response);

    /**
     * Sends the user name and the numeric login id as query values.
     */
    @GET("/v6/resend_otp/")
    public void resendOTP(@Header("Authorization") String authKey,
                          @Query("user_name") String userName,
                          @Query("login_id") int id,
                          Callback<JsonObject> callback);

    /**
     * The user id fills the path, and the reply comes back unparsed as a JsonObject.
     */
    @POST("/v6/user_details/{user_id}/")
    public void putUserDetails(@Header("Authorization") String authKey,
                               @Path("user_id") String userId,
                               @Body JsonObject body,
                               Callback<JsonObject> callback);
    
}
