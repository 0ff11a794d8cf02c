/*
 * Retrofit interface that sends a map as a JSON body to the same user path with either POST or
 * PUT, parsing the reply as BaseApiResponse.
 */
package ai.welraro.android.sdk.data.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import java.util.Map;

public interface UserApi {

    @POST("/api/v7/user2/")
    Call<BaseApiResponse> postUser(@Body Map<String, Object> body);

    @PUT("/api/v7/user2/")
    Call<BaseApiResponse> updateUser(@Body Map<String, Object> body);
}
