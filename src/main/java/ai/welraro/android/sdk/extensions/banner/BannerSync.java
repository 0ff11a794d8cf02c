package ai.welraro.android.sdk.extensions.banner;

import android.os.AsyncTask;

/**
 * Starts a banner refresh in the background; BannerRefreshTask itself skips it when the last
 * sync is under an hour old.
 */
public class BannerSync {

    public static void sync() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new BannerRefreshTask().refreshBanners();
            }
        });
    }
}
