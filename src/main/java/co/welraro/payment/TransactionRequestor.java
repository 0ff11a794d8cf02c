/*
 * Fetches one page of transaction history by running the TransactionApi call on the calling thread
 * and handing a successful body to TransactionListParser. Construction first checks that the
 * library is initialised, then reads the stored user id from preferences. Results come back as a
 * list of Transaction, or null when the request fails.
 */
package co.welraro.payment;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;

@Keep
public class TransactionRequestor {

    private final String userId;

    /**
     * The library must be initialised first, because the app context comes from WelraroLib.
     */
    public TransactionRequestor() {
        Validate.libInitialized();
        Context context = WelraroLib.getAppContext();
        this.userId = PrefUtils.getUserId(context);
    }

    /**
     * Delegates straight to fetchHistorySync, so it blocks the same way.
     */
    public List<Transaction> fetchHistory(int offset, int totalRequired) {
        return fetchHistorySync(offset, totalRequired);
    }

    public List<Transaction> fetchHistorySync(int offset, int totalRequired) {
        TransactionApi api= ServiceFactory.createService(TransactionApi.class);
        Call<JsonObject> apiCall = api.fetchTransactions(offset, totalRequired);
        try {
            // execute() blocks the current thread until the response arrives or an IOException is
            // thrown.
            Response<JsonObject> response = apiCall.execute();
            if(response != null && response.isSuccessful()) {
                return TransactionListParser.parse(response);
            }
        } catch (IOException e) {
            AnalyticUtils.logException(e);
        }
        // Null means failure: a null response, a non-success status, or an IOException, which is
        // logged first. An empty list instead means the request succeeded but the body had no
        // objects.
        return null;
    }
}
