/*
 * Callback pair for asynchronous banner loads: a response on success, an error message otherwise.
 */
package co.welraro.sdk.model.banner.source;

import co.welraro.sdk.model.banner.source.remote.BannerServiceResponse;

public interface BannerLoadingListener {

    void onSuccess(BannerServiceResponse response);

    void onFailure(String error);
}
