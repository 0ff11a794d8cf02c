/*
 * Static helpers that route a payment to the right screen and validate wallet top-ups. Both
 * proceedToPayment overloads use shouldGoToWalletOnly to choose between the wallet-only screen and
 * the Citrus payment screen. canAddMoneyToWallet returns one of the add-to-wallet error codes, and
 * getAddToWalletErrorText turns that code into a message. The one-argument forms of both read the
 * current wallet details from WelraroSingleton. The class also builds and starts a Citrus payment
 * for a bill and derives analytics labels from card and action data.
 */
package co.welraro.sdk.payment;

import android.app.Activity;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.StringUtils;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentBill;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.google.gson.JsonElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PaymentHelper {

    /**
     * Kept apart from the codes 0 to 3 so a caller can tell a valid amount from any limit error.
     */
    public static final int NO_ERROR = -1;

    public static final String PAYMENT_OPTION_DEBIT_CARD = "payment_type_debit_card";
    public static final String PAYMENT_OPTION_CREDIT_CARD = "payment_type_credit_card";
    public static final String PAYMENT_OPTION_NET_BANKING = "payment_type_netbanking";

    /**
     * The %d slots take whole-rupee limits and remaining room, both cast from float in
     * getAddToWalletErrorText.
     */
    static final String ERROR_MSG_WALLET_LIMIT_EXCEED = "Wallet Balance cannot go over ₹%d. You can add a maximum of ₹%d in your wallet.";
    static final String ERROR_MSG_WALLET_LIMIT_CROSSED = "Wallet Balance cannot go over ₹%d. You cannot add any more money to the wallet";
    static final String ERROR_MSG_CREDIT_LIMIT_EXCEED = "There is a monthly credit limit of ₹%d on the wallet. You cannot add more than ₹%d now.";
    static final String ERROR_MSG_CREDIT_LIMIT_CROSSED = "You have reached your monthly credit limit of ₹%d for the month. You cannot add any more money to the wallet.";
    /**
     * Codes 0 and 1 concern the wallet balance cap and 2 and 3 the monthly credit cap.
     * isWalletLimitError relies on this split, and CROSSED means no room is left while EXCEED
     * means some room is left but not enough.
     */
    static final int ERROR_WALLET_LIMIT_CROSSED = 0;
    static final int ERROR_WALLET_LIMIT_EXCEED = 1;
    static final int ERROR_CREDIT_LIMIT_CROSSED = 2;
    static final int ERROR_CREDIT_LIMIT_EXCEED = 3;
    /**
     * shouldGoToWalletOnly compares action merchants against this name, so an add-to-wallet action
     * always goes to the Citrus screen and never to the wallet-only screen.
     */
    public static final String MERCHANT_NAME_ADD_TO_WALLET = "smart_wallet";

    /**
     * The payer is built from the stored email, phone and name. A CitrusException while building
     * is reported to analytics and to the callback as an error, and no payment is made.
     */
    static void simplyPayUsingCitrus(PaymentOption paymentOption, CitrusClient citrusClient, PaymentBill bill, Callback<TransactionResponse> callback) {
        PaymentType.PGPayment pgPayment = null;
        try {
            CitrusUser citrusUser = new CitrusUser(Preferences.getEmail(), User.getUserPhone(), User.getFirstName(), User.getLastName(), null);
            pgPayment = new PaymentType.PGPayment(bill, paymentOption, citrusUser);
        } catch (CitrusException e) {
            Analytics.onExceptionThrown(e);
            callback.error(new CitrusError(e.getMessage()));
            return;
        }

        // Reached only when the payer and PGPayment were built without a CitrusException, so
        // pgPayment is non-null here.
        citrusClient.simpliPay(pgPayment, callback);
    }

    static void saveCard(CitrusClient citrusClient, CardOption cardOption, Callback<CitrusResponse> callback) {
        citrusClient.savePaymentOption(cardOption, callback);
    }

    /**
     * This overload passes no chat id, and on the wallet path it asks the wallet screen to process
     * the payment itself. The chat-id overload below does neither.
     */
    public static void proceedToPayment(final Activity activity, final String businessName, final int businessId, final PaymentSmartAction action, final int requestCode) {
        if (shouldGoToWalletOnly(action)) {
            WalletOnlyPaymentActivity.launchAndProcessPaymentOnSame(activity, businessName, businessId, action, requestCode);
        } else {
            CitrusPayActivity.launch(activity, businessName, businessId, action, requestCode);
        }
    }

    public static void proceedToPayment(final Activity activity, final String businessName, final int businessId, final String chatId, final PaymentSmartAction action, final int requestCode) {
        if (shouldGoToWalletOnly(action)) {
            WalletOnlyPaymentActivity.launch(activity, businessName, businessId, chatId, action,requestCode);
        } else {
            CitrusPayActivity.launch(activity, businessName, businessId, chatId, action, requestCode);
        }

    }

    public static boolean shouldGoToWalletOnly(final PaymentSmartAction action) {
        final WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
        // Wallet-only needs wallet details to be loaded and a balance of at least 1, so with null
        // details or a balance of 0.5 the Citrus screen is used. The action's merchant must be
        // non-null for the equals call.
        return walletDetails != null && walletDetails.getBalance() >= 1f && !action.getMerchant().equals(MERCHANT_NAME_ADD_TO_WALLET);
    }

    public static
    @AddToWalletErrorType
    int canAddMoneyToWallet(final float amount) {
        // The overload below dereferences the details, so the singleton must already hold wallet
        // details.
        return canAddMoneyToWallet(WelraroSingleton.INSTANCE.getWalletDetails(), amount);
    }

    static
    @AddToWalletErrorType
    int canAddMoneyToWallet(final WalletDetails walletDetails, final float amount) {
        // Worked example: balance limit 10000 and balance 9500 leave wallet room 500, while credit
        // limit 20000 and credited 19800 leave credit room 200. An amount of 300 exceeds min(500,
        // 200) = 200, and an amount of exactly 200 passes.
        float usableAmountForWallet = walletDetails.getBalanceLimit() - walletDetails.getBalance();
        final float usableAmountForCredit = walletDetails.getCreditedAmountLimit() - walletDetails.getCreditedAmount();
        if (amount > Math.min(usableAmountForWallet, usableAmountForCredit)) {
            // The smaller room decides the family, and a tie goes to credit. In the example, 500
            // is not less than 200, so credit is chosen, and room 200 > 0 gives
            // ERROR_CREDIT_LIMIT_EXCEED. A room of 0 or below gives the CROSSED code.
            return (usableAmountForWallet < usableAmountForCredit) ? (usableAmountForWallet <= 0) ? ERROR_WALLET_LIMIT_CROSSED : ERROR_WALLET_LIMIT_EXCEED :
                    (usableAmountForCredit <= 0) ? ERROR_CREDIT_LIMIT_CROSSED : ERROR_CREDIT_LIMIT_EXCEED;
        } else {
            return NO_ERROR;
        }

    }

    public static String getAddToWalletErrorText(final @AddToWalletErrorType int errorType) {
        return getAddToWalletErrorText(errorType, WelraroSingleton.INSTANCE.getWalletDetails());
    }

    public static boolean isWalletLimitError(final @AddToWalletErrorType int errorType) {
        return errorType == ERROR_WALLET_LIMIT_CROSSED || errorType == ERROR_WALLET_LIMIT_EXCEED;
    }

    /**
     * Limits are truncated to whole rupees for display. A code outside 0 to 3, including NO_ERROR,
     * matches no case and returns null.
     */
    static String getAddToWalletErrorText(final @AddToWalletErrorType int errorType, final WalletDetails walletDetails) {
        String errorString = null;
        int walletLimit = (int) walletDetails.getBalanceLimit();
        int creditLimit = (int) walletDetails.getCreditedAmountLimit();

        switch (errorType) {
            case ERROR_WALLET_LIMIT_CROSSED:
                errorString = StringUtils.format(ERROR_MSG_WALLET_LIMIT_CROSSED, walletLimit);
                break;
            case ERROR_WALLET_LIMIT_EXCEED:
                // The remaining room is computed from the truncated limit and then truncated
                // again, so 10000 − 9500.5 = 499.5 is shown as 499.
                int usableAmountForWallet = (int) (walletLimit - walletDetails.getBalance());
                errorString = StringUtils.format(ERROR_MSG_WALLET_LIMIT_EXCEED, walletLimit, usableAmountForWallet);
                break;
            case ERROR_CREDIT_LIMIT_CROSSED:
                errorString = StringUtils.format(ERROR_MSG_CREDIT_LIMIT_CROSSED, creditLimit);
                break;
            case ERROR_CREDIT_LIMIT_EXCEED:
                int usableAmountForCredit = (int) (creditLimit - walletDetails.getCreditedAmount());
                errorString = StringUtils.format(ERROR_MSG_CREDIT_LIMIT_EXCEED, creditLimit, usableAmountForCredit);
                break;
        }

        return errorString;
    }

    public static String getProductNameFromPaymentSmartAction(final PaymentSmartAction paymentSmartAction) {
        // A missing product_name key yields null here instead of an exception.
        JsonElement productNameElement = paymentSmartAction.getData().get("product_name");
        return (productNameElement != null) ? productNameElement.getAsString() : null;
    }

    public static String getCardTypeForAnalytics(final CardOption cardOption) {
        final String cardTypeForAnalytics;
        // Only an exact match with the debit type string is labelled debit, and every other card
        // type is reported as credit.
        if (cardOption.getCardType().equals(CardOption.CardType.DEBIT.getCardType())) {
            cardTypeForAnalytics = PaymentHelper.PAYMENT_OPTION_DEBIT_CARD;
        } else {
            cardTypeForAnalytics = PaymentHelper.PAYMENT_OPTION_CREDIT_CARD;
        }
        return cardTypeForAnalytics;
    }

    /**
     * Both annotations have source retention and no members, so they only mark intent in source
     * and do not restrict the values passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AddToWalletErrorType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface WelraroPaymentOption {
    }
}
