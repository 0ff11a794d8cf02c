/*
 * Turns a transaction-list response body into Transaction objects with the shared Gson instance
 * from AppConfig, reading only the array under the objects key.
 */
package co.welraro.payment;

import ai.welraro.android.sdk.util.AppConfig;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class TransactionListParser {
    public static List<Transaction> parse(Response<JsonObject> response) {
        JsonObject responseJson = response.body();
        Gson gson = AppConfig.getInstance().getGson();
        JsonElement objects = responseJson.get("objects");
        // A body without an objects key yields an empty list rather than null.
        if (objects != null) {
            // The TypeToken keeps the generic element type, so Gson builds Transaction elements
            // instead of generic maps.
            return gson.fromJson(objects, new TypeToken<List<Transaction>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

}
