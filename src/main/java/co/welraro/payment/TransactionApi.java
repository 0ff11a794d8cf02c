package co.welraro.payment;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface for one GET request that returns a page of transactions as raw JSON, paged by
 * offset and limit.
 */
public interface TransactionApi {
    @GET("/api/v6/transaction/")
    Call<JsonObject> fetchTransactions(@Query("offset")int offset, @Query("limit") int totalRequired);

}
