/*
 * Builds a RechargeServcies client on the configured API base for each call and forwards a plans
 * request with the fixed authorization header; the answer arrives later in the caller's callback.
 */
package co.welraro.controller;

import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.SDKValues;
import co.welraro.service.retrofit.RechargeServcies;

import com.google.gson.JsonObject;

import retrofit.Callback;

/**
 * Fetches an operator's plans for a circle over RechargeServcies.
 */
public class PlansService {

    public void fetchPlans(int operatorId, int circleId, int categoryId, Callback<JsonObject> callback) {
        RechargeServcies services = Constants.getRestAdapter(SDKValues.getApiBase()).create(RechargeServcies.class);
        // The order differs from this method's parameters: circle comes before operator, then
        // category.
        services.getPlansList(API.AUTHORIZATION, circleId, operatorId, categoryId, callback);
    }
}
