/*
 * Base checkout screen that wires the shared payment header (title, coupon row, final amount) to
 * the presenter held in paymentPresenter. In onPostCreate it reads the smart action, chat id,
 * business id, net payable amount, business name and selected coupon from the launching intent,
 * hands them to the presenter and then calls postCreate. The presenter must already be assigned
 * and the header layout inflated by then. The presenter answers through the View methods with
 * title, amount and coupons. Tapping the coupon row fetches coupons and opens a CouponCodeDialog,
 * whose result returns through onCouponCodeApplied and updates the coupon row.
 */
package co.welraro.sdk.payment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.UIUtils;

import in.raveesh.customtype.TextView;

import java.util.List;

public class BasePaymentActivity<T extends BasePaymentPresenter> extends WelraroActivity
        implements BasePaymentPresenter.View, CouponCodeDialog.CouponCodeDialogListener {

    protected static final String INTENT_EXTRA_BUSINESS_ID =
            "intent_extra_business_id";

    protected static final String INTENT_EXTRA_BUSINESS_NAME =
            "intent_extra_business_name";

    /**
     * Read as a float defaulting to -1, which the presenter treats as no header amount.
     */
    protected static final String INTENT_EXTRA_NET_PAYABLE_AMOUNT =
            "intent_extra_net_payable_amount";

    protected static final String INTENT_EXTRA_SELECTED_COUPON =
            "intent_extra_selected_coupon";

    private static final String COUPON_DIALOG = "CouponCodeDialog";

    /**
     * Not assigned here; it must be non-null by onPostCreate, which calls it directly.
     */
    T paymentPresenter;
    /**
     * From the launch intent, -1 when absent; passed to the coupon dialog and returned to the
     * presenter through getBusinessId.
     */
    int businessId;

    TextView tv_title;
    RelativeLayout rl_gcParent;
    ImageView iv_gcOfferIcon;
    TextView tv_gcTitle;
    TextView tv_gcCashback;
    TextView tv_gcSubText;
    LinearLayout ll_finalAmountParent;
    TextView tv_finalAmountValue;

    /**
     * Latest coupon list from the presenter; null until a fetch succeeds, and handed as is to the
     * dialog.
     */
    List<CouponDetail> availableCoupons;
    PaymentSmartAction paymentSmartAction;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();
        paymentSmartAction = intent.getParcelableExtra("intent_extra_payment_smart_action");
        // Set on the presenter first, since postCreate and fetchCoupons both read the smart
        // action.
        paymentPresenter.setPaymentSmartAction(paymentSmartAction);

        // Setting header views
        tv_title = (TextView) findViewById(R.id.payment_header_title);

        rl_gcParent = (RelativeLayout) findViewById(R.id.payment_header_gc_parent);
        LinearLayout parent = (LinearLayout) findViewById(R.id.payment_header_gc_add_parent);
        // Looked up inside the add-coupon parent, so that layout must contain the icon.
        iv_gcOfferIcon = (ImageView) parent.findViewById(R.id.payment_header_gc_offer_icon);
        tv_gcTitle = (TextView) findViewById(R.id.payment_header_gc_title);
        rl_gcParent.setOnClickListener(addCouponCodeClicked);

        tv_gcCashback = (TextView) findViewById(R.id.payment_header_gc_cashback);
        tv_gcSubText = (TextView) findViewById(R.id.payment_header_gc_subtext);
        // The sub text stays hidden until an applied coupon reports an error.
        tv_gcSubText.setVisibility(View.GONE);

        ll_finalAmountParent = (LinearLayout) findViewById(R.id.payment_header_final_amount_parent);
        tv_finalAmountValue = (TextView) findViewById(R.id.payment_header_final_amount_value);

        paymentPresenter.setChatId(intent.getStringExtra("intent_extra_chat_id"));

        businessId = intent.getIntExtra(INTENT_EXTRA_BUSINESS_ID, -1);

        float headerAmount = intent.getFloatExtra(INTENT_EXTRA_NET_PAYABLE_AMOUNT, -1);
        paymentPresenter.setNetPayableAmount(headerAmount);

        String businessName = intent.getStringExtra(INTENT_EXTRA_BUSINESS_NAME);
        paymentPresenter.setBusinessName(businessName);


        CouponDetail selectedCoupon = intent.getParcelableExtra(INTENT_EXTRA_SELECTED_COUPON);
        paymentPresenter.setSelectedCoupon(selectedCoupon);

        // Called last so the presenter has every intent value before it sets the title and amount.
        paymentPresenter.postCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //region BasePaymentPresenter.View
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void updateRemainingAmount(float amount) {
        UIUtils.setAmount(
                tv_finalAmountValue,
                amount,
                R.string.amount_positive_int,
                R.string.amount_positive_float
        );
    }

    @Override
    public void setAvailableCoupons(List<CouponDetail> availableCoupons) {
        this.availableCoupons = availableCoupons;
        // If the coupon dialog is already showing it receives the new list; otherwise the list
        // waits in availableCoupons for the next tap.
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(COUPON_DIALOG);
        if (dialogFragment != null) {
            ((CouponCodeDialog) dialogFragment).updateCoupons(this.availableCoupons);
        }
    }

    @Override
    public void onFetchCouponsFailed() {
        // Only an open dialog is told about the failure; with no dialog the failure leaves no
        // trace on screen.
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(COUPON_DIALOG);
        if (dialogFragment != null) {
            ((CouponCodeDialog) dialogFragment).onFetchCouponsFailed();
        }
    }

    @Override
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    public int getBusinessId() {
        return businessId;
    }

    @Override
    public void showFinalAmountTitle(boolean show) {
        ll_finalAmountParent.setVisibility((show) ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region CouponCodeDialog.CouponCodeDialogListener
    @Override
    public void onCouponCodeApplied(String couponId, boolean isValid, float cashback, String desc, String error) {
        // Logs analytics, then records the coupon and its cashback as the presenter's selected
        // coupon before updating the header row.
        paymentPresenter.onCouponCodeApplied(couponId, isValid, cashback);
        CouponDetail couponDetail = new CouponDetail(couponId, cashback);
        paymentPresenter.setSelectedCoupon(couponDetail);
        tv_gcTitle.setText(getString(R.string.coupon_applied, couponId));
        tv_gcCashback.setText(desc);
        tv_gcCashback.setVisibility(View.VISIBLE);
        iv_gcOfferIcon.setImageResource(R.drawable.ic_thumb_hand);
        // A non-empty error is shown under the coupon title; otherwise the sub text is hidden
        // again.
        if (!StringUtils.isEmpty(error)) {
            tv_gcSubText.setText(error);
            tv_gcSubText.setVisibility(View.VISIBLE);
        } else {
            tv_gcSubText.setVisibility(View.GONE);
        }
    }
    //endregion

    View.OnClickListener addCouponCodeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fetch is asynchronous, so the dialog opens at once with the cached list,
            // possibly null, and is refreshed through setAvailableCoupons when the fetch returns.
            paymentPresenter.onAddCouponCodeClicked();
            paymentPresenter.fetchCoupons();
            float amount = paymentPresenter.getPaymentAmount();
            CouponCodeDialog.getInstance(
                    CouponCodeDialog.CouponType.COUPON,
                    getString(R.string.enter_coupon_code),
                    getString(R.string.invalid_coupon_code),
                    businessId,
                    amount,
                    availableCoupons,
                    paymentSmartAction
            ).show(
                    getSupportFragmentManager(),
                    COUPON_DIALOG
            );
        }
    };

    /**
     * Reuses the final amount row for the requested amount and replaces the title with the
     * add-to-wallet string.
     */
    protected void updateUiForAddToWalletRequest(float requestedAmount) {
        updateRemainingAmount(requestedAmount);
        tv_title.setText(getString(R.string.add_to_wallet));
    }
}
