package co.welraro.service.retrofit;

import ai.welraro.android.sdk.data.api.BaseApiResponse;

import i.b_2;
import i.y.a_2;
import i.y.h_2;
import i.y.m;

import java.util.Map;

/**
 * Unlike OnBoardingService, this path has no {user_id} placeholder; the id is sent under the name
 * "user-id" instead.
 */
public interface UserService {

    @m(PATH_USER2)
    b_2<BaseApiResponse> performUser2(@a_2 Map<String, Object> json, @h_2("user-id") String userId);

    String PATH_USER2 = "/api/v7/user2/";
}
