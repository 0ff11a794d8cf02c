/*
 * Collects the parameters for starting a payment transaction through chained setters, each storing
 * one field and returning the same instance so calls can be strung together in any order. No
 * setter validates its argument, a repeated call overwrites the earlier value, and fields never
 * set stay at 0 or null. The snake_case field names are the keys Gson would emit with its default
 * naming if it serializes this object, so renaming a field changes that output.
 */
package co.welraro.sdk.model.payment;

import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class InitiateTransactionRequest {

    /**
     * This empty annotation is kept only in source, so it marks the parameter as one of the
     * TRANSACTION_TYPE constants without enforcing anything, and any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TransactionType {
    }

    public static final int TRANSACTION_TYPE_AUTO = 1;
    public static final int TRANSACTION_TYPE_ADD_TO_WALLET = 3;

    private float amount;
    private JsonObject app_data;
    private JsonObject data;
    private int origin_business_id;
    private int business_id;
    private String merchant;
    private int platform;
    private String remark;
    private String user_id;
    private int transaction_type;
    private String hash;
    /**
     * The setter stores the caller's list reference as given, so later changes to that list show
     * up in this request.
     */
    private List<PaymentSource> payment_source_list;
    private CouponDetail coupon_detail;

    public InitiateTransactionRequest hash(String hash) {
        this.hash = hash;
        return this;
    }

    public InitiateTransactionRequest appData(JsonObject appData) {
        this.app_data = appData;
        return this;
    }

    public InitiateTransactionRequest amount(float amount) {
        this.amount = amount;
        return this;
    }

    public InitiateTransactionRequest data(JsonObject data) {
        this.data = data;
        return this;
    }

    public InitiateTransactionRequest businessId(int businessId) {
        this.business_id = businessId;
        return this;
    }

    public InitiateTransactionRequest merchant(String merchant) {
        this.merchant = merchant;
        return this;
    }

    public InitiateTransactionRequest originBusinessId(int originBusinessId) {
        origin_business_id = originBusinessId;
        return this;
    }

    public InitiateTransactionRequest platform(int platform) {
        this.platform = platform;
        return this;
    }

    public InitiateTransactionRequest remark(String remark) {
        this.remark = remark;
        return this;
    }

    public InitiateTransactionRequest userId(String userId) {
        this.user_id = userId;
        return this;
    }

    public InitiateTransactionRequest transactionType(@TransactionType int transactionType) {
        this.transaction_type = transactionType;
        return this;
    }

    public InitiateTransactionRequest paymentSourceList(List<PaymentSource> paymentSourceList) {
        this.payment_source_list = paymentSourceList;
        return this;
    }

    public InitiateTransactionRequest couponDetail(CouponDetail couponDetail) {
        this.coupon_detail = couponDetail;
        return this;
    }

}
