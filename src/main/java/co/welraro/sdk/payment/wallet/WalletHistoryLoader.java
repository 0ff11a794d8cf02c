/*
 * Fetches one page of wallet transaction history from the server for the history screen. The base
 * loader supplies the start index and page size and holds the inherited loading and paging state.
 */
package co.welraro.sdk.payment.wallet;

import android.content.Context;

import co.welraro.sdk.model.response.WalletTransactionHistoryResponse;
import co.welraro.sdk.payment.BaseTransactionLoader;
import co.welraro.sdk.utils.RetrofitUtils;

public class WalletHistoryLoader extends BaseTransactionLoader<WalletTransactionHistoryResponse> {
    /**
     * Paging is 1-based, so the first request asks for items starting at 1.
     */
    public static final int START_ITEM_INDEX = 1;

    public WalletHistoryLoader(Context context) {
        super(context);
    }

    @Override
    protected int getInitialStartIndex() {
        return START_ITEM_INDEX;
    }

    @Override
    protected WalletTransactionHistoryResponse fetchResult(int startIndex, int pageSize) {
        return RetrofitUtils.getWalletHistory(startIndex, pageSize);
    }
}
