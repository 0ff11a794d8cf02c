/*
 * Defines the contract between a payment screen and its presenter for paying through the Citrus
 * SDK. The presenter receives events such as sign-in state, saved and merchant payment options,
 * footer and header clicks, and Citrus transaction success. The nested View exposes the screen
 * updates and Citrus SDK actions the presenter drives. Both extend the base payment contracts, so
 * common presenter and View calls come from there.
 */
package co.welraro.sdk.payment;

import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentBill;
import com.citrus.sdk.payment.PaymentOption;

import java.util.ArrayList;
import java.util.List;

public interface CitrusPayPresenter extends BasePaymentPresenter{

    public CardOption getSavedCardAtPosition(int position);

    public ArrayList<NetbankingOption> getNetbankingList();

    public void notifyBackendOfCitrusTransaction(String transactionId);

    /**
     * In the implementation this only records the top-up amount; the next doTransaction uses it to
     * add money to the wallet first.
     */
    public void addWalletMoneyAndTransact(float extraAmountToAddToWalletToTransact);

    public void handleCitrusTransactionSuccess(String transactionId);

    void onSavedPaymentOptionsObtained(List<PaymentOption> paymentOptions);

    void setMerchantPaymentOptions(MerchantPaymentOption merchantPaymentOption);

    /**
     * The implementation signs out an already signed-in user and binds one who is not signed in.
     */
    void onUserSignInObtained(Boolean isSignedIn);

    void onUserSignedOutFromCitrus();

    void handleSavedCardFooterClick(boolean errorInFetchingSavedCards);

    void handleWelraroWalletFooterClick();

    void onPaymentOptionCtaClicked(String technique, String subTechnique);

    void setUserBoundToCitrus(boolean userBoundToCitrus);

    void onHeaderClicked(String technique, String subTechnique);

    void doTransaction(String technique, PaymentOption paymentOption);

    /**
     * Implemented by the screen; most calls are requests from the presenter to render a state or
     * start a Citrus SDK action.
     */
    public interface View extends BasePaymentPresenter.View {

        public void initializePaymentOptions(boolean userCanAddBalanceToWallet,float netPayableAmount);

        void initAndShowSavedCards(List<CardOption> cardPaymentOptions, float amountToBePaidForTransaction);

        void showNoSavedCards();

        public void showNetBankingOptions(ArrayList<NetbankingOption> netbankingList);

        public void showNoNetBankingOptions();

        void askCitrusToBindUser();

        void askCitrusToSignOut();

        void askCitrusToFetchSavedCards();

        void showTransactionWaitingScreen();

        /**
         * Used by the presenter to schedule the next wallet top-up status poll.
         */
        void postRunnableDelayed(long delay, Runnable run);

        void showCvvDialogForSavedCard(float amountToBePaidForTransaction);

        void openAddCardAndHideSavedCardsView();

        void initializeAndExpandAddToWalletView(int minAmount);

        void expandAddToWalletView();

        boolean isAddToWalletViewInitialized();

        void processTransactionFailed(String data, String message);

        void processFailedOrderUsingWallet();

        void processTransactionComplete(String chatId);

        void onInitiateTransactionFailed(String message);

        /**
         * Called once the backend has returned a bill for the Citrus payment source, together with
         * the backend transaction id.
         */
        void askCitrusToPayFromPaymentOption(PaymentOption paymentOption, PaymentBill billObject, String transactionId);

        void showCouponsLayout(boolean couldShowCoupons);
    }
}
