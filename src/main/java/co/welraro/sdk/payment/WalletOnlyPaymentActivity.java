/*
 * A payment screen where the user can pay a smart action partly or wholly from the wallet, with a
 * checkbox that switches wallet use on and off. onCreate builds WalletOnlyPaymentPresenterImpl
 * with the process-on-this-screen flag from the intent. After that, the activity forwards wallet
 * toggles, CTA clicks, resume and back presses to the presenter. The presenter drives the screen
 * back through the View methods: showing amounts and CTA text, handing the action back with
 * setDataAndFinishActivity, finishing after payment, or opening CitrusPayActivity for the rest.
 * The header amounts are filled in onPostCreate, once the presenter exists.
 */
package co.welraro.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.utils.WelraroUtils;

import in.raveesh.customtype.TextView;

public class WalletOnlyPaymentActivity extends BasePaymentActivity<WalletOnlyPaymentPresenter>
        implements WalletOnlyPaymentPresenter.View {

    /**
     * This flag is true only through launchAndProcessPaymentOnSame and defaults to false when
     * absent.
     */
    private static final String INTENT_EXTRA_PROCESS_PAYMENT_ON_THIS_SCREEN = "intent_extra_process_payment_on_this_screen";

    private TextView tv_originAmountTitle;
    private TextView tv_originAmountValue;
    private TextView tv_walletAmount;
    private TextView tv_walletCurrentBalance;
    private CheckBox cb_wallet;
    private TextView tv_finalAmountCta;
    private View view_finalAmountDivider;
    private RelativeLayout rl_walletParent;

    /**
     * onActivityResult does not compare against this code; any OK result finishes the screen.
     */
    private static final int REQUEST_CODE_CITRUS_PAY_ACTIVITY = 111;
    private LinearLayout ll_originAmountParent;

    public String where;

    /**
     * The same-screen path carries no chat id.
     */
    public static void launchAndProcessPaymentOnSame(final Activity activity, final String businessName, final int businessId, final PaymentSmartAction paymentSmartAction, final int requestCode) {
        launch(activity, businessName, businessId, null, paymentSmartAction, requestCode, true);
    }

    public static void launch(final Activity activity, final String businessName, final int businessId, final String chatId, final PaymentSmartAction paymentSmartAction, final int requestCode) {
        launch(activity, businessName, businessId, chatId, paymentSmartAction, requestCode, false);
    }

    private static void launch(final Activity activity, final String businessName, final int businessId, final String chatId, final PaymentSmartAction paymentSmartAction, final int requestCode, final boolean processPaymentOnSameScreen) {
        Intent i = new Intent(activity, WalletOnlyPaymentActivity.class);
        // setDataAndFinishActivity reuses these same keys for the action and chat id it returns.
        i.putExtra("intent_extra_payment_smart_action", paymentSmartAction);
        i.putExtra("intent_extra_chat_id", chatId);
        i.putExtra("intent_extra_business_id", businessId);
        i.putExtra("intent_extra_business_name", businessName);
        i.putExtra(INTENT_EXTRA_PROCESS_PAYMENT_ON_THIS_SCREEN, processPaymentOnSameScreen);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_wallet_only_payment);
        final boolean processPaymentOnThisScreen = getIntent().getBooleanExtra(INTENT_EXTRA_PROCESS_PAYMENT_ON_THIS_SCREEN, false);
        // The presenter must exist before the listeners below can fire and before onPostCreate
        // reads the payment amount.
        paymentPresenter = new WalletOnlyPaymentPresenterImpl(this, processPaymentOnThisScreen);
        setupToolbar();

        //Header Layout related
        ll_originAmountParent = (LinearLayout) findViewById(R.id.payment_header_origin_amount_parent);
        ll_originAmountParent.setVisibility(View.VISIBLE);

        tv_originAmountTitle = (TextView) findViewById(R.id.payment_header_amount_title);
        tv_originAmountTitle.setVisibility(View.VISIBLE);

        tv_originAmountValue = (TextView) findViewById(R.id.payment_header_amount_value);
        tv_originAmountValue.setVisibility(View.VISIBLE);

        rl_walletParent = (RelativeLayout) findViewById(R.id.payment_header_wallet_parent);
        rl_walletParent.setVisibility(View.VISIBLE);
        rl_walletParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box fires its change listener, so a tap on the row and a tap on the
                // box both reach the presenter the same way.
                cb_wallet.setChecked(!cb_wallet.isChecked());
            }
        });

        // The parent's click handler reads cb_wallet only when clicked, after onCreate has
        // finished, so it is assigned by the time that handler runs.
        cb_wallet = (CheckBox) findViewById(R.id.payment_header_wallet_checkbox);
        cb_wallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Wallet details are read fresh from the singleton on each toggle, not cached on
                // the screen.
                paymentPresenter.onUseWalletChecked(WelraroSingleton.INSTANCE.getWalletDetails(), isChecked);
            }
        });

        view_finalAmountDivider = findViewById(R.id.payment_header_final_amount_divider);

        tv_walletAmount = (TextView) findViewById(R.id.payment_header_wallet_amount);
        tv_walletCurrentBalance = (TextView) findViewById(R.id.payment_header_wallet_subtitle);

        tv_finalAmountCta = (TextView) findViewById(R.id.payment_header_final_amount_cta);
        ((FrameLayout) findViewById(R.id.payment_header_final_amount_cta_parent)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                paymentPresenter.onPaymentCtaClicked();
            }
        });
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final float paymentAmount = paymentPresenter.getPaymentAmount();
        // Whole values use the int string, so 250.0 is passed as 250, while 250.5 goes through the
        // float string.
        if (WelraroUtils.isValueInt(paymentAmount)) {
            tv_originAmountValue.setText(getString(R.string.amount_positive_int, (int) paymentAmount));
        } else {
            tv_originAmountValue.setText(getString(R.string.amount_positive_float, paymentAmount));
        }

        // Assumes the singleton holds wallet details, because getBalance is called without a null
        // check.
        final WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
        if (WelraroUtils.isValueInt(walletDetails.getBalance())) {
            tv_walletCurrentBalance.setText(getString(R.string.current_balance_int, (int) walletDetails.getBalance()));
        } else {
            tv_walletCurrentBalance.setText(getString(R.string.current_balance_float, walletDetails.getBalance()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is resumed on every return to the foreground, including after
        // CitrusPayActivity closes without an OK result.
        paymentPresenter.resume();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showWalletAmount(final boolean showWalletAmount, final int amount) {
        setWalletBalanceVisible(showWalletAmount);

        if (showWalletAmount) {
            tv_walletAmount.setText(getString(R.string.amount_negative_int, amount));
        }
    }

    @Override
    public void showWalletAmount(final boolean showWalletAmount, final float amount) {
        setWalletBalanceVisible(showWalletAmount);

        if (showWalletAmount) {
            tv_walletAmount.setText(getString(R.string.amount_negative_float, amount));
        }
    }

    @Override
    public void setCtaText(final String text) {
        tv_finalAmountCta.setText(text);
    }

    @Override
    public void togglePaymentCompletedAndFinish() {
        tv_finalAmountCta.setText(getString(R.string.payment_completed));
        if (!isFinishing()) {
            Functions.showShortToast(this, "Payment Successful");
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void goBack() {
        // Calls the base behaviour directly, because this class's onBackPressed sends back presses
        // to the presenter instead.
        super.onBackPressed();
    }

    private void setWalletBalanceVisible(final boolean show) {
        tv_walletAmount.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setDataAndFinishActivity(final CouponDetail couponDetail, final PaymentSmartAction action, final String updatedChatId) {
        Intent intent = new Intent();

        // The coupon extra is added only when a coupon was applied, so a receiver finds no coupon
        // entry otherwise.
        if (couponDetail != null) intent.putExtra("intent_extra_coupon_code", couponDetail);
        intent.putExtra("intent_extra_payment_smart_action", action);
        intent.putExtra("intent_extra_chat_id", updatedChatId);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void openPaymentOptionsActivity(final String businessName, final CouponDetail couponDetail, final String updatedChatId, final PaymentSmartAction paymentSmartAction, final float finalAmount) {
        CitrusPayActivity.launch(WalletOnlyPaymentActivity.this, couponDetail, businessName, businessId, updatedChatId, paymentSmartAction, finalAmount, REQUEST_CODE_CITRUS_PAY_ACTIVITY);
    }

    @Override
    public boolean isUseWalletChecked() {
        return cb_wallet.isChecked();
    }

    @Override
    public void showFinalAmountTitle(final boolean showFinalAmountTitle) {
        // The divider is shown or removed together with the final-amount title handled by the base
        // class.
        super.showFinalAmountTitle(showFinalAmountTitle);
        view_finalAmountDivider.setVisibility(showFinalAmountTitle ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a started activity closes this screen as well; a cancelled result
        // keeps it open.
        if (resultCode == RESULT_OK) finish();
    }

    @Override
    public void onBackPressed() {
        // Back presses, including the toolbar home button, go to the presenter, which decides
        // between goBack, askToFinish or its own handling.
        paymentPresenter.backPressed();
    }

    @Override
    public void showProgress() {
        tv_finalAmountCta.setText(getString(R.string.payment_in_process));
    }

    @Override
    public void showError(final String error) {
        Functions.showShortToast(this, error);
    }

    @Override
    public void askToFinish() {
        finish();
    }
}
