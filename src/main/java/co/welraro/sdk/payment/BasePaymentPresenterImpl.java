/*
 * Default payment presenter that keeps the launch data set by the screen and turns it into header
 * text, coupon fetches and analytics events. postCreate must follow setPaymentSmartAction, since
 * it reads the action's data JSON to choose the title and stores that data as the coupon request
 * payload. Coupons are fetched at most once while a fetch is pending or after it succeeds; a
 * failure clears the guard so the next tap retries. The business name and header title are
 * attached to each analytics event.
 */
package co.welraro.sdk.payment;

import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.response.CouponsResponse;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BasePaymentPresenterImpl implements BasePaymentPresenter {

    private static final String PAYMENT_TITLE_FOR_RECHARGE =
            "Recharge for %s";
    private static final String PAYMENT_TITLE_FOR_BILL_PAY =
            "Bill Payment for %s";
    private static final String PAYMENT_TITLE_CHANNEL_AT_WELRARO =
            "%s at Welraro";
    private static final String PAYMENT_TITLE_DEFAULT =
            "Payment Checkout";
    private static final String PAYMENT_TITLE_ADD_TO_WALLET =
            "Add Money To Wallet";

    BasePaymentPresenter.View view;
    /**
     * True from the start of a fetch until it fails, so duplicate requests are skipped.
     */
    boolean fetchedCouponCodesOnce;
    String chatId;
    /**
     * A value of -1 means no amount was passed, and postCreate then leaves the header amount
     * alone.
     */
    float netPayableAmount;
    CouponDetail selectedCoupon;
    PaymentSmartAction paymentSmartAction;
    /**
     * Filled by postCreate from the smart action and reused as the coupon request payload.
     */
    JsonObject paymentSmartActionData;
    /**
     * Final header text, also sent with the analytics events; null until postCreate sets it.
     */
    String headerTitle;
    String businessName;

    public BasePaymentPresenterImpl(BasePaymentPresenter.View view) {
        this.view = view;
        fetchedCouponCodesOnce = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void fetchCoupons() {
        // The flag is set before the request, so a second call while it is in flight returns at
        // once.
        if (!fetchedCouponCodesOnce) {
            fetchedCouponCodesOnce = true;
            RetrofitUtils.fetchCouponCodes(
                    getPaymentAmount(),
                    view.getBusinessId(),
                    paymentSmartActionData,
                    paymentSmartAction.getMerchant(),
                    new Callback<CouponsResponse>() {
                        @Override
                        public void success(CouponsResponse couponsResponse, Response response) {
                            // A response marked unsuccessful is handled the same way as a network
                            // failure.
                            if (couponsResponse.isSuccess()) {
                                view.setAvailableCoupons(couponsResponse.getCoupons());
                            } else {
                                onFetchCouponsFailed();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            onFetchCouponsFailed();
                        }
                    }
            );
        }
    }

    private void onFetchCouponsFailed() {
        // Clearing the flag lets the next fetchCoupons call send a fresh request.
        fetchedCouponCodesOnce = false;
        view.onFetchCouponsFailed();
    }

    @Override
    public float getPaymentAmount() {
        // Taken from the smart action, not from netPayableAmount, so coupon fetches and the dialog
        // use the action's amount.
        return paymentSmartAction.getAmount();
    }

    boolean isRequestAddToWallet() {
        String merchant = paymentSmartAction.getMerchant();
        // Case-insensitive, so "SMART_WALLET" also matches; a null merchant gives false.
        return "smart_wallet".equalsIgnoreCase(merchant);
    }


    @Override
    public void postCreate() {

        // Setting header amount if present
        if (netPayableAmount > -1) {
            view.updateRemainingAmount(netPayableAmount);
        }
        // Setting header title
        paymentSmartActionData =  paymentSmartAction.getData();
        String product = null;
        // The mobile value serves as the product in recharge and bill payment titles.
        JsonElement mobileElt = paymentSmartActionData.get("mobile");
        if (mobileElt != null) {
            product = mobileElt.getAsString();
        }
        boolean isTitleSet = false;

        // A product name from PaymentHelper wins; the fallbacks below apply only when it is empty.
        headerTitle = PaymentHelper.getProductNameFromPaymentSmartAction(paymentSmartAction);
        if (!StringUtils.isEmpty(headerTitle)) {
            view.setTitle(headerTitle);
            isTitleSet = true;
        }

        if (!isTitleSet) {
            JsonElement rechargeTypeElt = paymentSmartActionData.get("recharge_type");
            // For example, recharge_type "prepaid" with mobile "X" gives "Recharge for X"; any
            // other type, including "Prepaid" since the match is case-sensitive, gives "Bill
            // Payment for X".
            if (rechargeTypeElt != null && !StringUtils.isEmpty(product)) {

                String rechargeType = rechargeTypeElt.getAsString();
                if (rechargeType.equals("prepaid")) {
                    headerTitle = StringUtils.format(PAYMENT_TITLE_FOR_RECHARGE, product);
                } else {
                    headerTitle = StringUtils.format(PAYMENT_TITLE_FOR_BILL_PAY, product);
                }
            } else if (isRequestAddToWallet()) {
                headerTitle = PAYMENT_TITLE_ADD_TO_WALLET;
            } else if (StringUtils.isEmpty(businessName)) {
                headerTitle = PAYMENT_TITLE_DEFAULT;
                view.setTitle(PAYMENT_TITLE_DEFAULT);
            } else {
                // For example, businessName "Foo" gives "Foo at Welraro".
                headerTitle = StringUtils.format(PAYMENT_TITLE_CHANNEL_AT_WELRARO, businessName);
            }

            // Applies whichever fallback title was chosen above.
            view.setTitle(headerTitle);
        }
    }

    @Override
    public void setPaymentSmartAction(PaymentSmartAction paymentSmartAction) {
        this.paymentSmartAction = paymentSmartAction;
    }

    @Override
    public void setNetPayableAmount(float netPayableAmount) {
        this.netPayableAmount = netPayableAmount;
    }

    @Override
    public void setSelectedCoupon(CouponDetail selectedCoupon) {
        this.selectedCoupon = selectedCoupon;
    }

    @Override
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public float getNetPayableAmount() {
        return netPayableAmount;
    }

    @Override
    public void onCouponCodeApplied(String couponId, boolean isValid, float discount) {
        // Two events are logged for each applied coupon, the second carrying the coupon result and
        // the action's amount.
        AnalyticsUtils.logCheckoutActivityCouponApplied(
                businessName,
                headerTitle
        );

        AnalyticsUtils.logCouponApplied(
                couponId,
                discount,
                isValid,
                businessName,
                headerTitle,
                paymentSmartAction.getAmount()
        );
    }

    @Override
    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    @Override
    public void onAddCouponCodeClicked() {
        AnalyticsUtils.logCheckoutActivityOnApplyCouponTapped(
                businessName,
                headerTitle
        );
    }
}
