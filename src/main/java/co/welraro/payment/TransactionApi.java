package co.welraro.payment;

import com.google.gson.JsonObject;

import i.Call;
import i.y.GET;
import i.y.Query;

public interface TransactionApi {
    /**
     * totalRequired is sent as limit, alongside offset, for paging.
     */
    @GET("/api/v6/transaction/")
    Call<JsonObject> fetchTransactions(@Query("offset")int offset, @Query("limit") int totalRequired);

}
