/*
 * Retrofit 1 GET endpoints for recharge lookups: one resolves operator and circle from a mobile
 * number series, and two fetch plan lists from the same path. Each call returns the raw JsonObject
 * to an asynchronous Callback and leaves parsing to the caller.
 */
package co.welraro.service.retrofit;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface RechargeServcies {

    /**
     * These path strings can be used inside the annotations because interface fields are
     * implicitly static final compile-time constants.
     */
    String GET_OPERATOR_CIRCLE_API = "/merchant/getSpAndCir";
    String GET_PLANS_API = "/merchant/getPlanList";

    @GET(GET_OPERATOR_CIRCLE_API)
    void getOperatorAndCircleList(@Header("Authorization") String auth,
                                  @Query("series") String mobileNo,
                                  Callback<JsonObject> callback);

    @GET(GET_PLANS_API)
    void getPlansList(@Header("Authorization") String auth,
                      @Query("circleid") int circleId,
                      @Query("operatorid") int operatorId,
                      @Query("categoryid") int categoryId,
                      Callback<JsonObject> callback);

    /**
     * Shares the getPlansList path; amount replaces categoryid, and each int is written into the
     * query string as decimal text.
     */
    @GET(GET_PLANS_API)
    void getPlansListByAmount(@Header("Authorization") String auth,
                      @Query("circleid") int circleId,
                      @Query("operatorid") int operatorId,
                      @Query("amount") int amount,
                      Callback<JsonObject> callback);
}
