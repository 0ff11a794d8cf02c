/*
 * Fetches banners from the server and hands them to a BannerStore. execute makes a blocking call
 * through a client built with a retry count of 3 and ignores non-200 or empty responses. It then
 * saves the per-carousel count to preferences, parses "data" into BannerModel and gives its items
 * to the store. getBanners, release and reset all pass through to the same store.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.extensions.ExtensionPreferences;
import ai.welraro.android.sdk.extensions.api.BannerApi;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.extensions.data.models.BannerModel;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ServiceFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class BannerFetcher implements BannerRequest {

    private BannerStore store;

    public BannerFetcher(BannerStore store) {
        this.store = store;
    }

    public List<BannerItem> getBanners() {
        return store.getBanners();
    }

    @Override
    public void execute(Map<String, Object> options) throws IOException {
        // The call blocks the calling thread; an IOException goes up to the caller, which
        // BannerRefreshTask returns as its result.
        Response<JsonObject> response = ServiceFactory.createService(BannerApi.class, HttpClientFactory.createRetryingClient(3))
                .getBanners(options).execute();

        // Return immediately if request failed or response is empty
        if (response == null || response.code() != HttpURLConnection.HTTP_OK) {
            return;
        }

        JsonObject result = response.body();
        if (result == null) {
            return;
        }

        Gson gson = AppConfig.getInstance().getGson();
        JsonElement bannerData = result.get("data");
        // Saved before "data" is checked, so the count is stored even when the response has no
        // banner data.
        int noBannersPerCarousel = result.get("no_banners_per_carousel").getAsInt();
        ExtensionPreferences.setBannerPerRow(WelraroLib.getAppContext(), noBannersPerCarousel);

        if (bannerData != null) {
            BannerModel bannerModel = gson.fromJson(bannerData, BannerModel.class);
            store.setBanners(bannerModel.getData().getItems());
        } else {
            // Null still goes through setBanners, which skips the database writes but updates the
            // sync timestamp and sends the broadcast.
            store.setBanners(null);
        }
    }

    public void release() {
        store.release();
    }

    public void reset() {
        store.reset();
    }
}
