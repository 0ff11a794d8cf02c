/*
 * Drives the Citrus payment screen: it decides which options, amounts and coupon state the View
 * shows, then turns a chosen PaymentOption into a backend transaction request and hands the
 * returned Citrus bill to the View. After Citrus reports success it either completes the order or
 * polls the wallet top-up status until it resolves. The field extraAmountToAddToWalletToTransact
 * is shared across these steps: once addWalletMoneyAndTransact sets it, doTransaction tops up the
 * wallet, and a confirmed top-up triggers a second, wallet-funded transaction and order. For
 * Citrus sign-in, a signed-in user is signed out before being bound, and a bound user gets saved
 * cards fetched.
 */
package co.welraro.sdk.payment;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.InitiateTransactionRequest;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.payment.PaymentSource;
import co.welraro.sdk.model.response.AddToWalletStatusResponse;
import co.welraro.sdk.model.response.InitiateTransactionResponse;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.AttemptsAwareRunnable;
import co.welraro.sdk.utils.WelraroUtils;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.RetrofitUtils;

import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentBill;
import com.citrus.sdk.payment.PaymentOption;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CitrusPayPresenterImpl extends BasePaymentPresenterImpl implements CitrusPayPresenter {
    private static final String PAYMENT_FAILURE = "Payment Failed";
    /**
     * Kept alongside the base view so Citrus-specific View calls need no cast.
     */
    private CitrusPayPresenter.View citrusPayView;
    /**
     * Holds only the CardOption entries of the last list that contained any cards;
     * getSavedCardAtPosition indexes into this filtered order.
     */
    private List<CardOption> savedCardOptions;
    /**
     * Replaced only when the merchant options contain a non-empty netbanking list; otherwise it
     * keeps its previous value, null at first.
     */
    private ArrayList<NetbankingOption> netBankingOptionsList;
    /**
     * Set in postCreate when the wallet already holds at least 1 for a normal payment; it hides
     * coupons there and stops resume from fetching them.
     */
    private boolean userBeenToWalletOnlyScreen;
    /**
     * Null means no top-up is pending. A non-null value changes the amount shown for saved cards,
     * the branch taken in doTransaction and the success handling, and it is cleared only after the
     * wallet order succeeds.
     */
    private Float extraAmountToAddToWalletToTransact = null;
    /**
     * Stored so the status callback can repost this same runnable; its attempt counter keeps
     * advancing across reposts.
     */
    private AttemptsAwareRunnable getWalletBalanceStatusRunnable;

    public CitrusPayPresenterImpl(CitrusPayPresenter.View view) {
        super(view);
        this.citrusPayView = view;
        userBeenToWalletOnlyScreen = false;
    }

    @Override
    public void resume() {
        super.resume();

        // Coupons are fetched on every resume, except for a pure add-to-wallet request or the
        // wallet case detected in postCreate.
        if(!isRequestAddToWallet() && !userBeenToWalletOnlyScreen){
            fetchCoupons();
        }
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
    public void postCreate() {
        super.postCreate();
        // This stays false when wallet details are missing or the request is a top-up, so the
        // add-to-wallet layout is offered only for a shortfall on a normal payment.
        boolean showAddWalletToBalanceLayout = false;
        WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
        if (walletDetails != null) {
            if (isRequestAddToWallet()) {
                citrusPayView.showCouponsLayout(false);
            } else {
                // For example, a balance of 0.5 leaves coupons visible, while a balance of 1 or
                // more hides them.
                userBeenToWalletOnlyScreen = walletDetails.getBalance() >= 1;
                citrusPayView.showCouponsLayout(!userBeenToWalletOnlyScreen);

                // For example, a balance of 40 against an amount of 100 is a shortfall, and the
                // layout then appears only if PaymentHelper allows it.
                if ((walletDetails.getBalance() < paymentSmartAction.getAmount())) {
                    if (canAddMoneyToWalletForTransaction()) {
                        showAddWalletToBalanceLayout = true;
                    }
                }
            }
        }
        citrusPayView.initializePaymentOptions(showAddWalletToBalanceLayout, netPayableAmount);
    }

    private boolean canAddMoneyToWalletForTransaction() {
        // The decision depends only on netPayableAmount; any value outside the three listed cases
        // also returns false.
        int options = PaymentHelper.canAddMoneyToWallet(netPayableAmount);
        // Only -1 allows adding money to the wallet for this transaction
        switch (options) {
            case -1:
                return true;
            case 0:
                return false;
            case 1:
                return false;
        }

        return false;
    }

    @Override
    public void onSavedPaymentOptionsObtained(List<PaymentOption> paymentOptions) {
        // A null list, an empty list and a list with no CardOption all end in showNoSavedCards and
        // leave savedCardOptions unchanged.
        if (paymentOptions == null || paymentOptions.isEmpty()) {
            citrusPayView.showNoSavedCards();
        }else{
            List<CardOption> cardOptions = new ArrayList<>();
            for (PaymentOption paymentOption:paymentOptions) {
                if(paymentOption instanceof CardOption){
                    cardOptions.add((CardOption) paymentOption);
                }
            }
            if(cardOptions.isEmpty()){
                citrusPayView.showNoSavedCards();
                return;
            }
            savedCardOptions = cardOptions;
            // When a top-up is pending, the saved cards are charged the top-up amount rather than
            // the net payable amount.
            float amountToPay = netPayableAmount;
            if(extraAmountToAddToWalletToTransact != null){
                amountToPay = extraAmountToAddToWalletToTransact;
            }
            citrusPayView.initAndShowSavedCards(cardOptions, amountToPay);
        }
    }

    @Override
    public void setMerchantPaymentOptions(MerchantPaymentOption merchantPaymentOption) {
        // A null argument leaves both the View and the stored list unchanged.
        if (merchantPaymentOption == null)
            return;

        ArrayList<NetbankingOption> netbankingOptionList = merchantPaymentOption.getNetbankingOptionList();

        if (netbankingOptionList != null && !netbankingOptionList.isEmpty()) {
            netBankingOptionsList = netbankingOptionList;
            citrusPayView.showNetBankingOptions(netbankingOptionList);
        } else {
            citrusPayView.showNoNetBankingOptions();
        }
    }

    @Override
    public void onUserSignInObtained(Boolean isSignedIn) {
        // A user who is already signed in is signed out first, and onUserSignedOutFromCitrus then
        // binds them, so both branches end in a bind request.
        if(isSignedIn){
            citrusPayView.askCitrusToSignOut();
        }else{
            citrusPayView.askCitrusToBindUser();
        }
    }

    @Override
    public void onUserSignedOutFromCitrus() {
        citrusPayView.askCitrusToBindUser();
    }

    @Override
    public void handleSavedCardFooterClick(boolean errorInFetchingSavedCards) {
        // If saved cards failed to load, the footer opens the add-card view instead of the CVV
        // dialog.
        if (errorInFetchingSavedCards) {
            citrusPayView.openAddCardAndHideSavedCardsView();
        } else {
            // This uses the same amount rule as onSavedPaymentOptionsObtained, so the CVV dialog
            // and the card list agree.
            float amountToPay = netPayableAmount;
            if(extraAmountToAddToWalletToTransact != null){
                amountToPay = extraAmountToAddToWalletToTransact;
            }
            citrusPayView.showCvvDialogForSavedCard(amountToPay);
        }
    }

    @Override
    public void handleWelraroWalletFooterClick() {
        // The minimum is computed only on the first open; later clicks just expand the view that
        // already exists.
        if (!citrusPayView.isAddToWalletViewInitialized()) {
            WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
            // The minimum top-up is the shortfall between the payment amount and the current
            // wallet balance, passed through WelraroUtils.ceil.
            int minAmountToBePartialPaid = WelraroUtils.ceil(getPaymentAmount() - walletDetails.getBalance());
            citrusPayView.initializeAndExpandAddToWalletView(minAmountToBePartialPaid);
        } else {
            citrusPayView.expandAddToWalletView();
        }
    }

    @Override
    public void onPaymentOptionCtaClicked(String technique, String subTechnique) {
        AnalyticsUtils.logPaymentOptionsCtaTapped(businessName, headerTitle, technique, subTechnique);
    }

    @Override
    public void onHeaderClicked(String technique, String subTechnique) {
        AnalyticsUtils.logPaymentOptionsTapped(businessName, headerTitle, technique, subTechnique);
    }

    @Override
    public void doTransaction(String technique, PaymentOption paymentOption) {
        // The branch order matters. A pending top-up comes before an add-to-wallet request, which
        // comes before a split payment. The whole amount is charged through Citrus alone only when
        // the payment amount equals netPayableAmount.
        citrusPayView.showProgress();
        if(extraAmountToAddToWalletToTransact != null){
            initiateAddToWalletTransaction(extraAmountToAddToWalletToTransact, paymentOption);
        } else if (isRequestAddToWallet()) {
            initiateAddToWalletTransaction(getPaymentAmount(), paymentOption);
        } else if (getPaymentAmount() != netPayableAmount) {
            // For example, a payment amount of 100 and a netPayableAmount of 30 pass 70 to the
            // dual request and the analytics event.
            float amountToBePaidFromCitrus = getPaymentAmount() - netPayableAmount;
            AnalyticsUtils.logDualPaymentAttempt(technique, amountToBePaidFromCitrus ,
                    paymentSmartAction, selectedCoupon, businessName, headerTitle);
            initiateDualTransaction(selectedCoupon, paymentSmartAction, chatId, paymentOption, amountToBePaidFromCitrus);
        } else {
            AnalyticsUtils.logCitrusOnlyPaymentAttempt(technique, paymentSmartAction, selectedCoupon, businessName, headerTitle);
            initiateCitrusTransaction(selectedCoupon, paymentSmartAction, chatId, paymentOption);
        }
    }

    @Override
    public void setUserBoundToCitrus(boolean userBoundToCitrus) {
        // A user who is not bound skips the fetch and sees the empty saved-cards state.
        if(userBoundToCitrus){
            citrusPayView.askCitrusToFetchSavedCards();
        }else{
            citrusPayView.showNoSavedCards();
        }
    }


    @Override
    public ArrayList<NetbankingOption> getNetbankingList() {
        return netBankingOptionsList;
    }

    @Override
    public CardOption getSavedCardAtPosition(int position) {
        // The position refers to the filtered card list that onSavedPaymentOptionsObtained stored
        // and passed to the View.
        return savedCardOptions.get(position);
    }

    private void initiateCitrusTransaction(CouponDetail couponDetail, PaymentSmartAction paymentSmartAction,
                                           String chatId, PaymentOption paymentOption) {
        // Source 1: pay via Citrus
        InitiateTransactionRequest initiateTransactionRequest =
                IOUtils.getSingleTransactionRequest(couponDetail, 1, paymentSmartAction, chatId);
        initiateTransaction(initiateTransactionRequest, paymentOption);
    }

    private void initiateDualTransaction(CouponDetail couponDetail, PaymentSmartAction paymentSmartAction,
                                          String chatId, PaymentOption paymentOption, float amountToBePaidFromCitrus) {
        // The split amount computed in doTransaction is sent with the coupon, smart action and
        // chat id.
        InitiateTransactionRequest initiateTransactionRequest =
                IOUtils.getDualTransactionRequest(couponDetail, amountToBePaidFromCitrus, paymentSmartAction, chatId);
        initiateTransaction(initiateTransactionRequest, paymentOption);
    }

    private void initiateAddToWalletTransaction(float amountToBeAddedToWallet, PaymentOption paymentOption) {
        // A top-up request carries only the amount; no coupon, smart action or chat id is sent.
        InitiateTransactionRequest initiateTransactionRequest = 
                IOUtils.getAddToWalletTransactionRequest(amountToBeAddedToWallet);
        initiateTransaction(initiateTransactionRequest, paymentOption);
    }

    private void initiateTransaction(InitiateTransactionRequest initiateTransactionRequest, final PaymentOption paymentOption) {
        // Success requires both a true flag and a non-empty source list; the first source with id
        // 1 supplies the bill that the View passes to Citrus.
        RetrofitUtils.initiateTransaction(initiateTransactionRequest, new retrofit.Callback<InitiateTransactionResponse>() {
            @Override
            public void success(InitiateTransactionResponse initiateTransactionResponse, Response response) {
                boolean isSuccess = initiateTransactionResponse.isSuccess();
                if (isSuccess) {
                    List<PaymentSource> paymentSourceList = initiateTransactionResponse.getPaymentSourceList();
                    // A successful response without any payment sources is handled the same way as
                    // a network failure.
                    isSuccess = paymentSourceList != null && !paymentSourceList.isEmpty();
                    if (isSuccess) {
                        for (PaymentSource source : paymentSourceList) {
                            if (source.getSourceId() == 1) {
                                //If source is citrus
                                PaymentBill paymentBill = source.getBillObject();
                                citrusPayView.askCitrusToPayFromPaymentOption(paymentOption, paymentBill, initiateTransactionResponse.getTransactionId());
                                break;
                            }
                         }
                    }
                }
                if (!isSuccess) {
                    onApiFailed();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                onApiFailed();
            }
        });
    }

    /**
     * Network failures and unusable responses both report the same fixed message.
     */
    private void onApiFailed() {
        citrusPayView.onInitiateTransactionFailed(PAYMENT_FAILURE);
    }

    @Override
    public void notifyBackendOfCitrusTransaction(String transactionId) {
        // No callback is passed, so the result of this call is not observed here.
        RetrofitUtils.notifyBackendOfCitrusTransaction(transactionId);
    }

    @Override
    public void addWalletMoneyAndTransact(float amountToAddIntoWallet) {
        // This only stores the amount; the top-up itself starts on the next doTransaction.
        extraAmountToAddToWalletToTransact = amountToAddIntoWallet;
    }

    @Override
    public void handleCitrusTransactionSuccess(final String transactionId) {
        // The backend is notified before either branch, so every reported Citrus success reaches
        // it.
        notifyBackendOfCitrusTransaction(transactionId);
        // Both kinds of top-up must be confirmed as credited, so the View shows a waiting screen
        // while the status is polled, starting at attempt 1.
        if(extraAmountToAddToWalletToTransact != null || isRequestAddToWallet()){
            citrusPayView.showTransactionWaitingScreen();
            initWalletBalanceRunnableAndRun(transactionId, 1 );
        }else{
            citrusPayView.processTransactionComplete(chatId);
        }
    }

    private void initWalletBalanceRunnableAndRun(final String transactionId,  int ourInitiatedAttemptNumber) {
        // Each run reads the current attempt from getAttempts() and then increments it, so
        // reposting this same runnable polls with attempts 1, 2, 3 and so on.
        getWalletBalanceStatusRunnable = new AttemptsAwareRunnable(ourInitiatedAttemptNumber) {
            @Override
            public void run() {
                getWalletBalanceStatus(transactionId, getAttempts().getAndIncrement());
            }
        };
        // The first poll runs at once on the calling thread; later polls are posted through the
        // View with a delay.
        getWalletBalanceStatusRunnable.run();
    }

    private void getWalletBalanceStatus(final String transactionId, final int attempts) {
        RetrofitUtils.getAddToWalletStatus(transactionId, new retrofit.Callback<AddToWalletStatusResponse>() {
            @Override
            public void success(AddToWalletStatusResponse addToWalletStatusResponse, Response response) {
                if (addToWalletStatusResponse.isSuccess()) {
                    int status = addToWalletStatusResponse.getPurchaseStatus();
                    // Purchase status 1: success, 3: failed
                    if (status == 1) {
                        // Once a pending top-up is credited, the local balance is raised, the
                        // server balance is refreshed, and the original purchase is paid from the
                        // wallet.
                        if(extraAmountToAddToWalletToTransact != null){
                            WelraroSingleton.INSTANCE.additionToWalletBalance(
                                    extraAmountToAddToWalletToTransact);
                            RetrofitUtils.updateWalletBalance();
                            AnalyticsUtils.logWalletOnlyPaymentAttempt(paymentSmartAction, selectedCoupon, businessName, headerTitle);
                            initWalletTransaction();
                        }else {
                            // For a plain add-to-wallet request, the local balance is raised by
                            // netPayableAmount and the flow ends here.
                            WelraroSingleton.INSTANCE.additionToWalletBalance(netPayableAmount);
                            RetrofitUtils.updateWalletBalance();
                            citrusPayView.processTransactionComplete(chatId);
                        }
                    } else if (status == 3) {
                        citrusPayView.processTransactionFailed(transactionId,PAYMENT_FAILURE);
                    } else {
                        //Continue polling as transaction not yet complete
                        if (attempts == 7) {
                            citrusPayView.processTransactionFailed(transactionId,PAYMENT_FAILURE);
                        } else {
                            citrusPayView.postRunnableDelayed(WelraroUtils.getDelay(attempts),
                                    getWalletBalanceStatusRunnable);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network error ends polling at once and passes Retrofit's message instead of
                // the fixed failure text.
                citrusPayView.processTransactionFailed(transactionId, error.getMessage());
            }
        });
    }

    /**
     * This runs only after a top-up is confirmed, so the wallet now funds the original purchase.
     */
    private void initWalletTransaction() {
        //Pay via wallet
        InitiateTransactionRequest initiateTransactionRequest =
                IOUtils.getSingleTransactionRequest(selectedCoupon,
                        2, paymentSmartAction, chatId);

        RetrofitUtils.initiateTransaction(initiateTransactionRequest,
                new retrofit.Callback<InitiateTransactionResponse>() {
                    @Override
                    public void success(InitiateTransactionResponse transactionResponse, Response response) {
                        // A null or unsuccessful response fails the wallet order before any
                        // transaction id is read.
                        if (transactionResponse == null || !transactionResponse.isSuccess()) {
                            citrusPayView.processFailedOrderUsingWallet();
                            return;
                        }

                        String paywalletTransactionId = transactionResponse.getTransactionId();
                        // The first payment source's id is used as the wallet payment id for the
                        // order call.
                        String walletPaymentId = transactionResponse
                                .getPaymentSourceList().get(0).getPaymentId();
                        orderUsingWallet(selectedCoupon, paywalletTransactionId, walletPaymentId);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        citrusPayView.processFailedOrderUsingWallet();
                    }
                });
    }

    private void orderUsingWallet(CouponDetail couponDetail, final String paywalletTransactionId, String walletPaymentId) {
        RetrofitUtils.orderUsingWallet(paywalletTransactionId, walletPaymentId, new retrofit.Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse orderUsingWalletTransactionResponse, Response response) {
                if (orderUsingWalletTransactionResponse == null || !orderUsingWalletTransactionResponse.isSuccess()) {
                    // Failures at this step pass chatId to the View, not a transaction id.
                    citrusPayView.processTransactionFailed(chatId, PAYMENT_FAILURE);
                } else {
                    WelraroSingleton.INSTANCE.nullifyWalletDetails();
                    // Clearing the pending top-up means a later doTransaction on this presenter
                    // takes the normal path again.
                    extraAmountToAddToWalletToTransact = null;
                    citrusPayView.processTransactionComplete(chatId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                citrusPayView.processTransactionFailed(chatId, PAYMENT_FAILURE);
            }
        });
    }
}
