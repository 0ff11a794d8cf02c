/*
 * Retrofit call that PUTs a map of user fields to the v7 user2 path, sending the user id as a
 * user-id header.
 */
package co.welraro.service.retrofit;

import ai.welraro.android.sdk.data.api.BaseApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

import java.util.Map;

public interface UserService {

    @PUT(PATH_USER2)
    Call<BaseApiResponse> performUser2(@Body Map<String, Object> json, @Header("user-id") String userId);

    String PATH_USER2 = "/api/v7/user2/";
}
