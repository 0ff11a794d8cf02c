/*
 * Response to starting a transaction, giving back the transaction id, the payment source list and
 * app data. Each field is final and starts as null with no setter, so the getters return null
 * unless the fields are written by reflection.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.payment.PaymentSource;

import com.google.gson.JsonObject;

import java.util.List;

public class InitiateTransactionResponse extends BaseApiResponse {

    private final List<PaymentSource> payment_source_list = null;
    private final String transaction_id = null;
    private final JsonObject app_data = null;

    InitiateTransactionResponse() {}

    public List<PaymentSource> getPaymentSourceList() {
        return payment_source_list;
    }

    public String getTransactionId() {
        return transaction_id;
    }

    public JsonObject getAppData() {
        return app_data;
    }
}
