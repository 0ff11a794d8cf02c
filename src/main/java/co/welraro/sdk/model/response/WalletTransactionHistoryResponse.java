/*
 * Wallet transaction history response: getTransactions fulfils BaseTransactionResponse by
 * returning the data list as is, or null when it was never set.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.payment.WalletTransaction;

import java.util.List;

public class WalletTransactionHistoryResponse extends BaseApiResponse implements BaseTransactionResponse<WalletTransaction> {

    private List<WalletTransaction> data;

    @Override
    public List<WalletTransaction> getTransactions() {
        return data;
    }
}
