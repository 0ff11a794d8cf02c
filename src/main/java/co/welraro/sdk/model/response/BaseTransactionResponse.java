/*
 * Common view of responses that return a list of BaseTransaction subtypes.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.payment.BaseTransaction;

import java.util.List;

public interface BaseTransactionResponse<T extends BaseTransaction> {

    List<T> getTransactions();
}
