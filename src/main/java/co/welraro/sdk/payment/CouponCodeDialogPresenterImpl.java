/*
 * Validates an entered code and reports the outcome to the dialog. The dialog calls the setters
 * once while building, then onPositiveButtonClicked on each apply tap; coupon codes go to
 * RetrofitUtils.validateCouponCode together with the amount, business id and smart action data,
 * while referral codes go to validateReferralCode with the code alone. Each network callback hides
 * the progress indicator, then either applies the result or shows an error.
 */
package co.welraro.sdk.payment;

import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.response.CouponValidationResponse;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CouponCodeDialogPresenterImpl implements CouponCodeDialogPresenter {
    CouponCodeDialogPresenter.View view;

    /**
     * Fallback error for empty input when no invalid-code message was supplied.
     */
    private static final String ERROR_MSG_INVALID = "Invalid";
    private static final String ERROR_MSG_COUPON_VALIDATION_FAILED = "Failed to validate code";
    float amount;
    int couponType;
    int businessId;
    PaymentSmartAction paymentSmartAction;
    private String invalidMessage;

    public CouponCodeDialogPresenterImpl(View view) {
        this.view = view;
    }

    /**
     * The lifecycle hooks do nothing; no request is cancelled when the view goes away.
     */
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
    public void onPositiveButtonClicked(String inputCode) {
        // Progress shows first, and the empty-input branch and each network callback hide it
        // again.
        view.showProgress();
        // Only a zero-length string is caught here; whitespace-only input is sent for validation.
        if (inputCode.isEmpty()) {
            view.showError(StringUtils.isEmpty(invalidMessage) ? ERROR_MSG_INVALID : invalidMessage);
            view.hideProgress();
        } else {
            if (couponType == CouponCodeDialog.CouponType.COUPON) {
                JsonObject data = null;
                // Without a smart action the request carries null data and an empty merchant.
                String merchant = "";
                if (paymentSmartAction != null) {
                    data = paymentSmartAction.getData();
                    merchant = paymentSmartAction.getMerchant();
                }

                RetrofitUtils.validateCouponCode(inputCode, amount, businessId, data, merchant,
                        new Callback<CouponValidationResponse>() {
                            @Override
                            public void success(CouponValidationResponse couponValidationResponse, Response response) {
                                view.hideProgress();
                                if (couponValidationResponse.isSuccess()) {
                                    // The amount comes from the server response, not the amount
                                    // set on this presenter.
                                    view.applyCouponAndDismissDialog(couponValidationResponse.getAmount(), couponValidationResponse.getMessage(), couponValidationResponse.getSubText());
                                } else {
                                    // The server's own message explains the rejection.
                                    view.showError(couponValidationResponse.getMessage());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                view.hideProgress();
                                // Every network or HTTP failure gets the same generic message.
                                view.showError(ERROR_MSG_COUPON_VALIDATION_FAILED);
                            }
                        });
            } else if (couponType == CouponCodeDialog.CouponType.REFERRAL) {
                RetrofitUtils.validateReferralCode(inputCode, new Callback<CouponValidationResponse>() {
                    @Override
                    public void success(CouponValidationResponse couponValidationResponse, Response response) {
                        view.hideProgress();
                        if (couponValidationResponse.isSuccess()) {
                            // Referral validation returns no amount, so 0 is passed to the dialog.
                            view.applyCouponAndDismissDialog(0, couponValidationResponse.getMessage(), couponValidationResponse.getSubText());
                        } else {
                            view.showError(couponValidationResponse.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        view.hideProgress();
                        view.showError(ERROR_MSG_COUPON_VALIDATION_FAILED);
                    }
                });
            }
        }
    }

    @Override
    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    @Override
    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    @Override
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    @Override
    public void setPaymentSmartAction(PaymentSmartAction paymentSmartAction) {
        this.paymentSmartAction = paymentSmartAction;
    }
}
