// Stand-in for the Citrus payment SDK client (com.citrus.sdk.CitrusClient): no payment service can
// be reached here. Every call answers as an offline, unpaid client does: nobody is signed in,
// nothing is paid, loaded or saved, and no wallet or payment options come back.
package com.citrus.sdk;

import android.content.Context;

import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;

import java.util.List;

public class CitrusClient {

    private static final String OFFLINE = "Payment service unreachable";

    private static CitrusClient instance;

    public static synchronized CitrusClient getInstance(Context context) {
        if (instance == null) {
            instance = new CitrusClient();
        }
        return instance;
    }

    public void isUserSignedIn(Callback<Boolean> callback) {
        callback.success(false);
    }

    public void signOut(Callback<CitrusResponse> callback) {
        callback.success(new CitrusResponse("User signed out"));
    }

    public void bindUser(String email, String mobile, Callback<String> callback) {
        callback.error(new CitrusError(OFFLINE));
    }

    public void getMerchantPaymentOptions(Callback<MerchantPaymentOption> callback) {
        callback.error(new CitrusError(OFFLINE));
    }

    public void getWallet(Callback<List<PaymentOption>> callback) {
        callback.error(new CitrusError(OFFLINE));
    }

    public void savePaymentOption(CardOption cardOption, Callback<CitrusResponse> callback) {
        callback.error(new CitrusError(OFFLINE));
    }

    public void simpliPay(PaymentType.PGPayment payment, Callback<TransactionResponse> callback) {
        callback.error(new CitrusError(OFFLINE));
    }

    public void loadMoney(PaymentType.LoadMoney loadMoney, Callback<TransactionResponse> callback) {
        callback.error(new CitrusError(OFFLINE));
    }
}
