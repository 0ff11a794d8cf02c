/*
 * Defines the contract between the wallet-only payment screen and its presenter. The view forwards
 * the wallet checkbox, back presses and CTA taps to the presenter. The presenter drives the screen
 * through the nested View callbacks.
 */
package co.welraro.sdk.payment;

import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;

public interface WalletOnlyPaymentPresenter extends BasePaymentPresenter {

  void onUseWalletChecked(WalletDetails walletDetails, boolean isChecked);

  void backPressed();

  void onPaymentCtaClicked();

  interface View extends BasePaymentPresenter.View {
    void setDataAndFinishActivity(CouponDetail couponDetail,
        PaymentSmartAction paymentSmartAction, String chatId);

    void openPaymentOptionsActivity(
        String businessName,
        CouponDetail couponDetail,
        String chatId,
        PaymentSmartAction paymentSmartAction,
        float payableAmount
    );

    void setCtaText(String cta_text);

    void goBack();

    void askToFinish();

    boolean isUseWalletChecked();

    void togglePaymentCompletedAndFinish();

    /**
     * There are two overloads: the int one takes whole amounts and the float one takes fractional
     * amounts, and the presenter chooses between them.
     */
    void showWalletAmount(boolean shouldShow, int walletAmount);

    void showWalletAmount(boolean shouldShow, float total);
  }

}
