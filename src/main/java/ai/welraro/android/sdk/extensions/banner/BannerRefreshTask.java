/*
 * Background job that refreshes banners for a signed-in user when the last sync is more than an
 * hour old. call runs refreshBanners, which needs a stored user id and checks the hours since the
 * last banner sync. It then works out whether the user signed up less than a day ago and runs a
 * BannerFetcher against the shared BannerRepository. The new-user flag and the newest cached
 * modification date go along as query options. An IOException is returned as the result, not
 * thrown.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.InboxUtils;
import ai.welraro.android.sdk.extensions.ExtensionPreferences;
import ai.welraro.android.sdk.extensions.cache.BannerDao;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.ImageTask;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class BannerRefreshTask implements ImageTask {
    @Override
    public Object call() throws Exception {
        return refreshBanners();
    }

    public Exception refreshBanners() {
        try {
            Context context = WelraroLib.getAppContext();
            String userId = PrefUtils.getUserId(context);

            // With no user id nothing is fetched and null is returned, the same as a successful
            // run.
            if (ValidationUtils.notNullNonEmpty(userId)) {
                long lastBannersSyncTimestamp = ExtensionPreferences.getLastBannersSyncTimestamp(context);
                long diffInHours = InboxUtils.getTimeDifferenceInHours(lastBannersSyncTimestamp);

                // Banners should refresh once every hour in inbox
                if (diffInHours > 1) {
                    boolean isUserNew = false;
                    long userSignedUpTime = PrefUtils.getUserSignedUpTime(context);

                    // -1 means the sign-up time is not known, and the user is then treated as not
                    // new.
                    if (userSignedUpTime != -1) {
                        long diffInDays = InboxUtils.getTimeDifferenceInDays(userSignedUpTime, System.currentTimeMillis());
                        isUserNew = (diffInDays < 1);
                    }

                    BannerStore store = BannerRepository.getInstance();
                    BannerRequest request = new BannerFetcher(store);

                    Map<String, Object> options = new HashMap<>();
                    options.put("new_user", isUserNew);
                    // Asks only for banners modified after the newest cached one;
                    // BannerRepository.setBanners merges them into the database.
                    options.put("modified_at__gt", BannerDao.getLastModifiedDate());

                    request.execute(options);
                }
            }

            // returning null implies no exception
            return null;
        } catch (IOException e) {
            return e;
        }
    }
}
