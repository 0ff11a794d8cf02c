/*
 * Refreshes the local business list from the server at most once an hour and reports the outcome
 * as a returned Exception rather than throwing one. The request asks only for businesses changed
 * since the cache's last-modified value. Each returned business goes to the business cache and the
 * inbox extension inside one database transaction. The sync time is saved on every successful
 * response, including an empty one.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.ApiResponse;
import ai.welraro.android.sdk.data.api.SyncApi;
import ai.welraro.android.sdk.data.local.cache.BusinessCache;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ImageTask;
import ai.welraro.android.sdk.util.ServiceFactory;

import java.io.IOException;
import java.util.List;

class BusinessSyncTask implements ImageTask {

    public Exception syncBusinesses() {
        try {
            long lastBusinessSyncTime = PrefUtils.getLastBusinessDataSyncTime(WelraroLib.getAppContext());
            // Skips the request unless getHoursSince reports more than one hour since the stored
            // sync time.
            if (ChatDateUtils.getHoursSince(lastBusinessSyncTime) > 1) {
                SyncApi syncApi = ServiceFactory.createService(
                        SyncApi.class,
                        HttpClientFactory.createRetryingClient(3));
                BusinessCache businessCache = BusinessCache.getInstance();
                ApiResponse<Business> businessApiResponse = syncApi.fetchBusinesses(
                        businessCache.getLastModifiedAt(), Constants.DEVICE_PLATFORM_VALUE)
                        .execute()
                        .body();
                // A missing body is returned as an IOException so callers treat it like a network
                // failure, and the sync time is left unchanged so the next run retries.
                if (businessApiResponse == null) {
                    return new IOException("Empty business sync response");
                }
                List<Business> businesses = businessApiResponse.getObjects();

                // A null or empty list opens no transaction, but the time below is still updated.
                if(businesses != null && !businesses.isEmpty()){
                    DatabaseHelper.beginTransaction();
                    for (Business business : businesses) {
                        businessCache.saveBusiness(business);
                        // Each business is also written to the inbox through the extension API,
                        // keeping the inbox rows in step with the cache.
                        WelraroSingleton.INSTANCE.getExtensionApi().insertOrUpdateInbox(business);
                    }
                    DatabaseHelper.endTransaction();
                }
                PrefUtils.setLastBusinessDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
            }
        } catch (IOException ex) {
            // Only IOException is turned into a result; other exceptions propagate out of call.
            return ex;
        }
        return null;
    }

    @Override
    public Object call() throws Exception {
        // Hands the result back through call, which SyncManager reads from the task's future.
        return syncBusinesses();
    }
}
