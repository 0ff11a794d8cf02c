/*
 * Remote banner source with a blocking fetch and a callback-based variant, both taking a JSON
 * parameter object.
 */
package co.welraro.sdk.model.banner.source.remote;

import co.welraro.sdk.model.banner.source.BannerLoadingListener;

import com.google.gson.JsonObject;

public interface BannerService {
    BannerServiceResponse getBanners(JsonObject params);

    void getBannersAsync(JsonObject params, BannerLoadingListener listener);
}
