/*
 * Fetches banners over Retrofit and sends the authorization value with the caller's JSON
 * parameters. Each instance builds its Retrofit client once, from the SDK API base and the shared
 * Gson instance.
 */
package co.welraro.sdk.model.banner.source.remote;

import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.model.banner.source.BannerLoadingListener;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.RetrofitService;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.JsonObject;

import retrofit.RetrofitError;

public class BannerServiceImpl implements BannerService {
    private RetrofitService retrofitService;

    public BannerServiceImpl() {
        retrofitService = Constants.getRestAdapter(SDKValues.getApiBase(), IOUtils.getGson()).create(RetrofitService.class);
    }

    @Override
    public BannerServiceResponse getBanners(JsonObject params) {
        BannerServiceResponse result;
        try {
            result = retrofitService.getBanners(API.AUTHORIZATION, params);
        } catch (RetrofitError error) {
            result = new BannerServiceResponse();
            // Logging is skipped for an empty message, but the message is still set as the error.
            if (!StringUtils.isEmpty(error.getMessage())) {
                Functions.logD(BannerServiceImpl.class, error.getMessage());
            }
            result.setError(error.getMessage());
        }
        return result;
    }

    @Override
    public void getBannersAsync(JsonObject params, BannerLoadingListener listener) {
        listener.onFailure("Not Implemented");
    }
}
