/*
 * Retrofit calls that upload a contact batch and post user details, each sending and receiving a
 * Gson JsonObject.
 */
package co.welraro.service.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ProfileService {

    @POST(POST_CONTACT_BATCH)
    Call<JsonObject> uploadContacts(@Body JsonObject body);

    @POST(POST_USER_DETAIL)
    Call<JsonObject> updateUserDetails(@Path("user_id") String userID, @Body JsonObject body);

    String POST_CONTACT_BATCH = "v6/contacts/";
    /**
     * {user_id} is filled from the userID argument.
     */
    String POST_USER_DETAIL = "/v6/user_details/{user_id}/";
}
