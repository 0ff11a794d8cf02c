package ai.welraro.android.sdk.data.api;

import i.b_2;
import i.y.a_2;
import i.y.l;
import i.y.m;

import java.util.Map;

/**
 * Create and update share one path and one body shape. Only the method annotation differs.
 */
public interface UserApi {

    @l("/api/v7/user2/")
    b_2<BaseApiResponse> postUser(@a_2 Map<String, Object> body);

    @m("/api/v7/user2/")
    b_2<BaseApiResponse> updateUser(@a_2 Map<String, Object> body);
}
