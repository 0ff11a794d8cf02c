package co.welraro.recharge;

import co.welraro.payment.Transaction;
import co.welraro.sdk.model.payment.PaymentSmartAction;

import java.util.List;

/**
 * What a recharge page asks of its screen: the recent transactions of its type (0 mobile, 1 DTH,
 * 2 electricity) and the start of a payment.
 */
public interface TransactionsListener {

    List<Transaction> getTransactions(int type);

    void proceedPayment(PaymentSmartAction paymentSmartAction, int type);

    void clearTransactionFilter();
}
