/*
 * Local banner cache that saves and reads item lists and reports staleness and expiry from the age
 * of the last save.
 */
package co.welraro.sdk.model.banner.source.local;

import co.welraro.sdk.model.banner.BannerItem;
import co.welraro.sdk.model.banner.source.BannerLoadingListener;

import java.util.List;

public interface BannerPersistentStore {
    void storeBanners(List<BannerItem> bannerItems);

    List<BannerItem> getBanners();

    void getBannersAsync(BannerLoadingListener listener);

    boolean areBannersStale();

    boolean areBannersExpired();
}
