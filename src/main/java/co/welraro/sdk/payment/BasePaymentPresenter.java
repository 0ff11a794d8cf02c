/*
 * Contract between a payment checkout screen and its presenter. The screen feeds launch data in
 * through the setters, then calls postCreate, and forwards coupon taps and results. The presenter
 * answers through the nested View with the title, amounts, and the coupon list or a fetch failure.
 */
package co.welraro.sdk.payment;

import co.welraro.sdk.base.BasePresenterNew;
import co.welraro.sdk.base.BaseViewNew;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;

import java.util.List;

public interface BasePaymentPresenter extends BasePresenterNew {

    void onAddCouponCodeClicked();

    void fetchCoupons();

    void onCouponCodeApplied(String couponId, boolean isValid, float discount);

    float getPaymentAmount();

    float getNetPayableAmount();

    void postCreate();

    void setPaymentSmartAction(PaymentSmartAction paymentSmartAction);

    void setNetPayableAmount(float netPayableAmount);

    void setSelectedCoupon(CouponDetail couponDetail);

    void setChatId(String chatId);

    void setBusinessName(String businessName);

    /**
     * Implemented by the screen; of the calls declared here, getBusinessId alone returns data to
     * the presenter.
     */
    interface View extends BaseViewNew {

        void updateRemainingAmount(float amount);

        void setAvailableCoupons(List<CouponDetail> availableCoupons);

        void onFetchCouponsFailed();

        int getBusinessId();

        void showFinalAmountTitle(boolean show);

        void setTitle(String title);
    }
}
