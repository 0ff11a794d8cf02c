/*
 * Contract between the referral screen and its presenter: the presenter loads the code, opens the
 * coupon dialog and reports whether a code was used, and it drives the listed View callbacks.
 */
package co.welraro.referral;

import co.welraro.referral.model.ReferralCodeResponse;
import co.welraro.sdk.base.BasePresenterNew;

public interface ReferralPresenter extends BasePresenterNew {
    void getReferralCode();

    void onClickShowDialog();

    boolean hasUserUsedCode();

    interface View {
        void showReferralTextAndCode(String referralText, String referralCode);

        void showProgressBar();

        void hideProgressBar();

        void showCouponDialog();

        void hideShareLayout();

        void storeReferralCodeResponse(ReferralCodeResponse referralCodeResponse);

        void showDefaultTextAndCode();

        void showShareLayout();

        void hideEnterCodeLayout();
    }
}
