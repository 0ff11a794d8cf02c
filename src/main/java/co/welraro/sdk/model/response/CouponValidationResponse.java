/*
 * Result of validating a coupon: an amount, a message, sub text and a JSON data object, all final
 * and exposed through getters only.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.BaseApiResponse;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class CouponValidationResponse extends BaseApiResponse {

    private final float amount;
    private final String message = null;
    private final JsonObject data;
    /**
     * Gson reads this field from the JSON key sub_text instead of from the field name.
     */
    @SerializedName("sub_text")
    private final String subText;

    CouponValidationResponse() {
        amount = 0;
        data = null;
        subText = null;
    }

    public float getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getData() {
        return data;
    }

    public String getSubText() {
        return subText;
    }
}
