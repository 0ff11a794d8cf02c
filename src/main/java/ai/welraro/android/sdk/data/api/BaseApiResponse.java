/*
 * Result envelope with a success flag, error text and a data object, filled from JSON by field
 * name.
 */
package ai.welraro.android.sdk.data.api;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

@Keep
public class BaseApiResponse {

    private final boolean success;
    private final String  error;
    private final JsonObject data;

    /**
     * These defaults stay for keys missing from the JSON, so an absent success reads as false and
     * an absent data as null.
     */
    protected BaseApiResponse() {
        success = false;
        error = "";
        data = null;
    }

    public JsonObject getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
