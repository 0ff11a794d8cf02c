/*
 * Retrofit 1 endpoints for bill-payment operators, their form fields and the transaction list. The
 * two POST calls and fetchRecentRecharges run asynchronously and hand parsed models to a Callback.
 * fetchTransactionHistory uses the same transactions path but returns its result directly.
 */
package co.welraro.service.retrofit;

import co.welraro.model.response.TransactionHistoryResponse;
import co.welraro.recharge.model.OperatoFieldsResponse;
import co.welraro.recharge.model.OperatorsResponse;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RetrofitService {

    String ENDPOINT_TRANSACTIONS = "/api/v6/transaction/";

    @POST("/integration/get_billpayment_operators/")
    void getOperators(@Header("Authorization") String auth,
                      @Body JsonObject json,
                      Callback<OperatorsResponse> cb);

    @POST("/integration/get_billpayment_formfields/")
    void getOperatorFields(@Header("Authorization") String auth,
                           @Body JsonObject json,
                           Callback<OperatoFieldsResponse> cb);

    /**
     * Each filter is a single string query parameter, so the caller supplies the whole value for
     * its key.
     */
    @GET(ENDPOINT_TRANSACTIONS)
    void fetchRecentRecharges(@Header("Authorization") String auth,
                             @Query("user__id") String user__id,
                             @Query("purchase_status__in") String purchase_status__in,
                             @Query("merchant__in") String merchant__in,
                             Callback<TransactionHistoryResponse> cb);

    /**
     * With no Callback, this call blocks the calling thread until the response is parsed, so it
     * must not run on the main thread. encodeValue = false puts user__id into the URL exactly as
     * given, so the value must already be URL-safe.
     */
    @GET(ENDPOINT_TRANSACTIONS)
    TransactionHistoryResponse fetchTransactionHistory(@Header("Authorization")String auth,
                                               @Query(value = "user__id", encodeValue = false)String user__id,
                                               @Query("offset")int offset,
                                               @Query("limit")int limit);

}
