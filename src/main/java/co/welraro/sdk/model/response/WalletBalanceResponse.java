/*
 * Response carrying a WalletDetails object, returned by getWalletDetails and null if it was never
 * set.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.WalletDetails;

public class WalletBalanceResponse extends BaseApiResponse {

    private WalletDetails wallet_details;

    public WalletDetails getWalletDetails() {
        return wallet_details;
    }
}
