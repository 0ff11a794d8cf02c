/*
 * Contract for banner access: a blocking sync call, cached reads and a staleness check, plus the
 * broadcast action sent once new banners are saved.
 */
package co.welraro.sdk.model.banner.source;

import co.welraro.sdk.model.banner.BannerItem;
import co.welraro.sdk.model.banner.source.remote.BannerServiceResponse;

import com.google.gson.JsonObject;

import java.util.List;

public interface BannerDataManager {
    public static final String NEW_BANNERS_AVAILABLE = "co.welraro.banners.available";

    BannerServiceResponse getBannersForSync(JsonObject params);

    List<BannerItem> getBanners();

    boolean areBannersStale();
}
