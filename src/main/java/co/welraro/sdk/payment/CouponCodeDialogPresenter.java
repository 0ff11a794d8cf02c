/*
 * Contract between the coupon dialog and its presenter: the dialog passes setup values and the
 * apply click in, and the presenter answers through the View callbacks with progress, errors or an
 * applied result.
 */
package co.welraro.sdk.payment;

import co.welraro.sdk.base.BasePresenterNew;
import co.welraro.sdk.base.BaseViewNew;
import co.welraro.sdk.model.payment.PaymentSmartAction;

public interface CouponCodeDialogPresenter extends BasePresenterNew {
    // View's interface
    interface View extends BaseViewNew {
        /**
         * Same as the three-argument form with no subText.
         */
        void applyCouponAndDismissDialog(float amount, String message);

        void applyCouponAndDismissDialog(float amount, String message, String subText);
    }

    /**
     * Receives the field's current text each time apply is tapped.
     */
    void onPositiveButtonClicked(String inputCode);

    void setInvalidMessage(String invalidMessage);

    void setCouponType(@CouponCodeDialog.CouponType int couponType);

    void setAmount(float amount);

    void setBusinessId(int businessId);

    void setPaymentSmartAction(PaymentSmartAction paymentSmartAction);
}
