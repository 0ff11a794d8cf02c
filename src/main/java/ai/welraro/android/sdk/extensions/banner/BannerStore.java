/*
 * Holds banners: getBanners reads them, setBanners stores fetched results, reset drops the cached
 * copy and release frees the store. BannerRepository implements it and BannerFetcher writes
 * through it.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.extensions.data.models.BannerItem;

import java.util.List;

public interface BannerStore {
    List<BannerItem> getBanners();

    void setBanners(List<BannerItem> banners);

    void reset();

    void release();
}
