/*
 * Reports the status of an add-to-wallet purchase by turning the server's raw code into one of
 * three PURCHASE constants.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.BaseApiResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AddToWalletStatusResponse extends BaseApiResponse {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseStatus {
    }

    public static final int PURCHASE_SUCCESSFUL = 1;
    public static final int PURCHASE_IN_PROGRESS = 2;
    public static final int PURCHASE_FAILED = 3;

    // raw status code as sent by the server
    private int purchase_status;

    /**
     * Starts from failed and changes only on a known code: 1 gives successful, and 2 or 5 give in
     * progress, so an absent field left at 0 reads as failed.
     */
    public int getPurchaseStatus() {
        @PurchaseStatus
        int status = PURCHASE_FAILED;

        switch (purchase_status) {
            case 1:
                status = PURCHASE_SUCCESSFUL;
                break;
            case 5:
            case 2:
                status = PURCHASE_IN_PROGRESS;
                break;
            // any other status responses will be a failure
        }
        return status;
    }
}
