/*
 * Presents the wallet-only payment screen by splitting the smart action amount between the cached
 * wallet balance and other payment options, then labelling the CTA to match. postCreate seeds the
 * screen as if the wallet box were checked. onUseWalletChecked recomputes the split and sets
 * doEntireTransactionFromWallet, which onPaymentCtaClicked reads later to either pay from the
 * wallet or hand off to payment options. A full-wallet payment runs two chained network calls: it
 * initiates a transaction, then orders with that transaction's first payment source. While this
 * runs, paymentInProcess blocks back presses and repeat taps.
 */
package co.welraro.sdk.payment;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.InitiateTransactionRequest;
import co.welraro.sdk.model.response.InitiateTransactionResponse;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.WelraroUtils;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.RetrofitUtils;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalletOnlyPaymentPresenterImpl
    extends BasePaymentPresenterImpl
    implements WalletOnlyPaymentPresenter {

  private static final String PAY_FROM_WALLET_INT = "Pay \u20B9%d from Wallet";
  private static final String PAY_FROM_WALLET_FLOAT = "Pay \u20B9%.2f from Wallet";
  private static final String PROCEED_TO_PAY = "Proceed to Pay";
  private static final String ERROR_PAYMENT_IN_PROCESS = "Please wait while your payment is processing!";

  private WalletOnlyPaymentPresenter.View view;
  private String ctaText;
  /**
   * Set when the wallet payment starts and cleared only by onPaymentFailed; while it is set, back
   * and CTA presses show the wait message instead of acting.
   */
  private boolean paymentInProcess;
  /**
   * Written by onUseWalletCheckedInternal: true only when the wallet is checked and its balance
   * covers the whole amount.
   */
  private boolean doEntireTransactionFromWallet;
  /**
   * Fixed at construction; chooses between paying here and returning the selection to the view so
   * it can finish.
   */
  private boolean processPaymentOnThisScreen;

  // <editor-fold desc="Init">
  public WalletOnlyPaymentPresenterImpl(WalletOnlyPaymentPresenter.View view, boolean processPaymentOnThisScreen) {
    super(view);
    this.view = view;
    this.processPaymentOnThisScreen = processPaymentOnThisScreen;
  }
  // </editor-fold>

  // <editor-fold desc="Public API">
  @Override
  public void onUseWalletChecked(WalletDetails walletDetails, boolean isChecked) {
    // Logs the previous ctaText, because the label is recomputed only inside the call below.
    AnalyticsUtils.logUseWelraroWalletChecked(isChecked, businessName, headerTitle, ctaText);
    onUseWalletCheckedInternal(walletDetails, isChecked);
  }

  private void onUseWalletCheckedInternal(WalletDetails walletDetails, boolean isChecked) {
    float smartActionAmount = paymentSmartAction.getAmount();
    // If wallet usage is unchecked
    if (!isChecked) {
      view.showFinalAmountTitle(true);
      view.updateRemainingAmount(smartActionAmount);
      showWalletPayableAmount(false, -1);
      setPayEntirelyFromWallet(false);
      doEntireTransactionFromWallet = false;
    } else {
      // If user has balance less than the item cost, do a dual transaction (wallet + another payment option)
      if (smartActionAmount > walletDetails.getBalance()) {
        view.showFinalAmountTitle(true);
        // Example: amount 500 and balance 200 show 300 remaining and 200 on the wallet line, and
        // the CTA reads Proceed to Pay.
        view.updateRemainingAmount(smartActionAmount - walletDetails.getBalance());
        showWalletPayableAmount(true, walletDetails.getBalance());
        setPayEntirelyFromWallet(false);
        doEntireTransactionFromWallet = false;
      } else {
        // A balance equal to or above the amount lands here, for example 500 against a balance of
        // 500 or 800; the wallet line shows the whole 500 and the final-amount title is hidden.
        view.updateRemainingAmount(smartActionAmount);
        view.showFinalAmountTitle(false);
        showWalletPayableAmount(true, smartActionAmount);
        setPayEntirelyFromWallet(true);
        doEntireTransactionFromWallet = true;
      }
    }
  }

  @Override
  public void backPressed() {
    if (paymentInProcess) {
      view.showError(ERROR_PAYMENT_IN_PROCESS);
    } else {
      view.goBack();
    }
  }

  private void setPayEntirelyFromWallet(boolean payEntirelyFromWallet) {
    if (payEntirelyFromWallet) {
      // The wallet label uses getPaymentAmount from the base class rather than the smart action
      // amount, and prints no decimals when isValueInt reports a whole value.
      float amount = getPaymentAmount();
      if (WelraroUtils.isValueInt(getPaymentAmount())) {
        ctaText = String.format(Locale.getDefault(), PAY_FROM_WALLET_INT, (int) amount);
      } else {
        ctaText = String.format(Locale.getDefault(), PAY_FROM_WALLET_FLOAT, amount);
      }
    } else {
      ctaText = PROCEED_TO_PAY;
    }

    view.setCtaText(ctaText);
  }

  private void showWalletPayableAmount(boolean shouldShow, float walletPayment) {
    if (WelraroUtils.isValueInt(walletPayment)) {
      view.showWalletAmount(shouldShow, (int) walletPayment);
    } else {
      view.showWalletAmount(shouldShow, walletPayment);
    }
  }

  @Override
  public void resume() {
    super.resume();
    // Coupons are fetched again on every resume, after the base class has resumed.
    fetchCoupons();
  }

  @Override
  public void pause() {
    super.pause();
  }

  @Override
  public void stop() {
    super.stop();
  }

  @Override
  public void destroy() {
    super.destroy();
  }

  @Override
  public void onPaymentCtaClicked() {
    if (paymentInProcess) {
      view.showError(ERROR_PAYMENT_IN_PROCESS);
    } else {
      AnalyticsUtils.logWalletOnlyScreenCtaTapped(businessName, headerTitle, ctaText);

      // Reads the balance fresh from the singleton at tap time, not from the details that were
      // passed when the box was toggled.
      WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
      float walletBalance = walletDetails.getBalance();
      if (doEntireTransactionFromWallet) {
        // Entire transaction to be from wallet
        AnalyticsUtils.logWalletOnlyPaymentAttempt(paymentSmartAction, selectedCoupon, businessName, headerTitle);
        if (processPaymentOnThisScreen) {
          doPaymentFromWallet();
        } else {
          view.setDataAndFinishActivity(selectedCoupon, paymentSmartAction, chatId);
        }
      } else {
        // Partial transaction from wallet
        float smartActionAmount = paymentSmartAction.getAmount();
        // Example: amount 500 with the wallet checked and a balance of 200 sends 300 to the
        // payment options; with the box unchecked the full 500 is sent.
        float payableAmount = (view.isUseWalletChecked()) ?
            smartActionAmount - walletBalance : smartActionAmount;
        view.openPaymentOptionsActivity(
            businessName,
            selectedCoupon,
            chatId,
            paymentSmartAction,
            payableAmount
        );
      }
    }
  }

  /**
   * Do wallet only transaction on this screen since the full amount is paid from wallet
   */
  private void doPaymentFromWallet() {
    InitiateTransactionRequest initiateTransactionRequest = IOUtils.getSingleTransactionRequest(
        selectedCoupon,
        2,
        paymentSmartAction,
        chatId
    );
    // Progress shows and the busy flag is set before the request goes out, so taps during the call
    // are refused.
    view.showProgress();
    paymentInProcess = true;
    RetrofitUtils.initiateTransaction(
        initiateTransactionRequest,
        new Callback<InitiateTransactionResponse>() {
          @Override
          public void success(InitiateTransactionResponse initiateTransactionResponse, Response response) {
            // Only a successful initiate response leads to the second call; any other result or a
            // network failure goes to onPaymentFailed.
            if (initiateTransactionResponse.isSuccess()) {
              // Do order using wallet
              float smartActionAmount = paymentSmartAction.getAmount();
              orderUsingWallet(selectedCoupon, smartActionAmount, initiateTransactionResponse);
            } else {
              onPaymentFailed();
            }
          }

          @Override
          public void failure(RetrofitError error) {
            onPaymentFailed();
          }
        }
    );
  }

  private void orderUsingWallet(CouponDetail couponDetail, float walletPayment, InitiateTransactionResponse initiateTransactionResponse) {
    // Orders with the payment id of the first entry in the response's payment source list.
    RetrofitUtils.orderUsingWallet(
        initiateTransactionResponse.getTransactionId(),
        initiateTransactionResponse.getPaymentSourceList().get(0).getPaymentId(),
        new Callback<BaseApiResponse>() {
          @Override
          public void success(BaseApiResponse baseApiResponse, Response response) {
            if (baseApiResponse.isSuccess()) {
              // Drops the cached wallet details, since the balance has just been spent.
              WelraroSingleton.INSTANCE.nullifyWalletDetails();
              // The payment is done; finish this screen
              view.togglePaymentCompletedAndFinish();
              // The flag stays set after completion, so back and CTA presses keep showing the wait
              // message while the screen finishes.
              paymentInProcess = true;
            } else {
              onPaymentFailed();
            }
          }

          @Override
          public void failure(RetrofitError error) {
            onPaymentFailed();
          }
        }
    );
  }

  private void onPaymentFailed() {
    // Re-applies the last computed CTA label and clears the busy flag so the user can try again.
    view.showError("Payment Failed");
    view.setCtaText(ctaText);
    paymentInProcess = false;
  }

  @Override
  public void postCreate() {
    super.postCreate();
    // Only run while no net payable amount has been set
    if (netPayableAmount != -1) {
      return;
    }

    WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
    if (walletDetails != null) {
      // Seeds the split as if the wallet box were checked, without logging the analytics event
      // that onUseWalletChecked sends.
      onUseWalletCheckedInternal(walletDetails, true);
    } else {
      Analytics.onExceptionThrown(new NullPointerException("Wallet Balance Inside WalletOnlyActivity was null"));
      view.askToFinish();
    }
  }
  // </editor-fold>
}
