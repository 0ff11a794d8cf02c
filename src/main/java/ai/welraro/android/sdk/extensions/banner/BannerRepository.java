/*
 * Process-wide banner cache backed by BannerDao. setBanners writes server results to the database
 * in one transaction, stamps the sync time, clears the in-memory list and broadcasts
 * "co.welraro.banners.available" locally. The next getBanners rebuilds the list from the database,
 * keeping banners whose business is active and matches the user's language. reset drops only the
 * list; release also drops the singleton, so the next getInstance builds a fresh one.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.extensions.ExtensionPreferences;
import ai.welraro.android.sdk.extensions.cache.BannerDao;
import ai.welraro.android.sdk.extensions.cache.DatabaseHelper;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BannerRepository implements BannerStore {

    private static BannerRepository instance;

    /**
     * Null or empty means the list must be rebuilt from the database, so an empty result is
     * rebuilt again on every call.
     */
    private List<BannerItem> banners;

    private BannerRepository() {

    }

    public static BannerRepository getInstance() {
        if (instance == null) {
            instance = new BannerRepository();
        }
        return instance;
    }

    @Override
    public List<BannerItem> getBanners() {
        if (banners == null || banners.size() == 0) {
            banners = new ArrayList<>();

            String languagePreference = PrefUtils.getUserLanguagePreference(WelraroLib.getAppContext());
            List<BannerItem> allBanners = BannerDao.getAllBanners();

            for (BannerItem bannerItem : allBanners) {
                Business business = DataHelper.getBusiness(bannerItem.getViaName());

                if (business != null && business.isActive()
                        && matchesLanguage(business.getViaName(), languagePreference, "en")) {
                    banners.add(bannerItem);
                }
            }
        }

        // Returns a copy, so a caller that changes the returned list leaves the cache as it was.
        return new ArrayList<>(banners);
    }

    @Override
    public void setBanners(List<BannerItem> banners) {
        // Null or empty input skips the database, but the timestamp and broadcast below still
        // happen, so an empty fetch still counts as a sync.
        if (banners != null && banners.size() > 0) {
            DatabaseHelper.beginTransaction();

            for (BannerItem banner : banners) {

                // Active banners are saved and inactive ones are deleted by id, so the database
                // holds only banners last reported as active.
                if (banner.isBannerActive()) {
                    BannerDao.save(banner);
                    continue;
                }
                BannerDao.deleteById(banner.getBannerId());
            }

            DatabaseHelper.commitTransaction();
        }

        ExtensionPreferences.setLastBannersSyncTimestamp(WelraroLib.getAppContext(), System.currentTimeMillis());

        // Reset banner cache so that next call to getBanners() gets banners from DB
        this.banners = null;

        // Notify all the listeners that banners are refreshed
        Intent intent = new Intent("co.welraro.banners.available");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(WelraroLib.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Example with default "en": preference "hi" gives suffix "_hi", so "shop_hi" matches and
     * "shop" does not; preference "en" matches "shop" (no underscore) and "shop_en", but not
     * "shop_hi". The test uses contains, so the suffix may appear anywhere in the name, and only
     * the preference is compared without regard to case.
     */
    boolean matchesLanguage(String viaName, String languagePreference, String defaultLanguage) {
        String languageSuffix = "_" + languagePreference;

        if (languagePreference.equalsIgnoreCase(defaultLanguage)) {
            // the default language also matches channels without a language suffix
            return viaName.contains(languageSuffix) || !viaName.contains("_");
        } else {
            return viaName.contains(languageSuffix);
        }
    }

    @Override
    public void reset() {
        banners = null;
    }

    @Override
    public void release() {
        this.reset();
        instance = null;
    }

}
