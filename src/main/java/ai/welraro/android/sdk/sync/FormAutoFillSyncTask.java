/*
 * Downloads the user's form auto-fill data and stores it as a JSON string in preferences, at most
 * once an hour and only when a user id is stored. The outcome is returned as an Exception, null
 * meaning no error, instead of being thrown. The sync time advances only after a successful
 * response with a body, so failed or empty responses are retried on the next run.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.SyncApi;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ImageTask;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;

import com.google.gson.JsonObject;

import retrofit2.Response;

import java.io.IOException;

public class FormAutoFillSyncTask implements ImageTask {

    public Exception syncFormAutoFillData() {
        try {
            // Without a signed-up user id there is nothing to fetch, so the method returns null
            // and leaves the sync time unchanged.
            if (ValidationUtils.notNullNonEmpty(PrefUtils.getUserId(WelraroLib.getAppContext()))) {
                long lastFormAutoFillSyncTime = PrefUtils.getLastFormAutoFillDataSyncTime(WelraroLib.getAppContext());
                // A value of 1 or less from getHoursSince skips the request.
                if (ChatDateUtils.getHoursSince(lastFormAutoFillSyncTime) > 1) {
                    SyncApi syncApi = ServiceFactory.createService(
                            SyncApi.class,
                            HttpClientFactory.createRetryingClient(3)
                    );
                    final Response<JsonObject> autofillDataApiResponse = syncApi.fetchAutoFillDetails().execute();
                    // Responses that ValidationUtils does not count as successful are dropped
                    // without an error result; null is still returned.
                    if (autofillDataApiResponse != null && ValidationUtils.isResponseSuccessful(autofillDataApiResponse)) {
                        final JsonObject jsonObject = autofillDataApiResponse.body();
                        if(jsonObject != null) {
                            // The whole JSON object replaces the stored auto-fill string rather
                            // than being merged.
                            PrefUtils.putFormAutoFillDataJSON(WelraroLib.getAppContext(), jsonObject.toString());
                            PrefUtils.setLastFormAutoFillDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
                        }
                    }

                }
            }
        } catch (IOException ex) {
            // Network failures, including those left after the three retries, are returned as the
            // result.
            return ex;
        }
        return null;
    }

    @Override
    public Object call() throws Exception {
        return syncFormAutoFillData();
    }
}
