/*
 * Fetches forms changed since the locally stored last-modified date and saves them, at most once
 * an hour. The outcome is returned as an Exception, null meaning success or skipped. A missing
 * body or list becomes an IOException, and the sync time stays unchanged. Otherwise, the FormDao
 * cache is cleared and each form saved inside a transaction that is closed in a finally block. The
 * sync time is then recorded, even for an empty list.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.ApiResponse;
import ai.welraro.android.sdk.data.api.SyncApi;
import ai.welraro.android.sdk.data.local.cache.FormDao;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.models.FormModel;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ImageTask;
import ai.welraro.android.sdk.util.ServiceFactory;

import java.io.IOException;
import java.util.List;

class FormSyncTask implements ImageTask {
    public Exception syncForms() {
        // The stored time is read before the try, so a failure here propagates instead of becoming
        // a result.
        long lastSyncTimeMillis = PrefUtils.getLastFormsDataSyncTime(WelraroLib.getAppContext());
        try {
            if (ChatDateUtils.getHoursSince(lastSyncTimeMillis) > 1) {
                SyncApi syncApi = ServiceFactory.createService(
                        SyncApi.class,
                        HttpClientFactory.createRetryingClient(3));
                FormDao formDao = FormDao.getInstance();
                // The DAO's last-modified date makes the request incremental.
                String lastModifiedDate = formDao.getLastModifiedDate();
                ApiResponse<FormModel> formApiResponse = syncApi.fetchForms(lastModifiedDate, true)
                        .execute()
                        .body();
                // Both a null body and a null object list count as failures, so the cache is only
                // cleared when a list arrived.
                if (formApiResponse == null || formApiResponse.getObjects() == null) {
                    return new IOException("Form sync returned no data");
                }
                List<FormModel> forms = formApiResponse.getObjects();

                // Clearing happens before saving, so the DAO cache holds only what this response
                // delivers.
                formDao.clearCache();

                DatabaseHelper.beginTransaction();
                try {
                    for (FormModel form : forms) {
                        formDao.saveForm(form);
                    }
                } finally {
                    // The finally ensures the transaction is ended even when saveForm throws.
                    DatabaseHelper.endTransaction();
                }

                PrefUtils.setLastFormsDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
            }
        } catch (IOException ex) {
            // Returned rather than thrown, so SyncManager can collect it from the future like any
            // other result.
            return ex;
        }
        return null;
    }

    @Override
    public Object call() throws Exception {
        return syncForms();
    }
}
