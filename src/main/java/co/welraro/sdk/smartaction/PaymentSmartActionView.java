/*
 * Draws a payment smart-action card: a pay button, a one-touch wallet checkbox with its label, and
 * the wallet balance. Child views are bound in onFinishInflate, so the view must come from a
 * layout containing these ids before setMessage is called. setMessage works out expiry, amount,
 * row visibility, enabled state and button text from the chat and the PaymentSmartAction. The
 * holder then reads the result through getAmount, hasExpired, shouldDoOneTouchPayment and
 * getCtaText, and setListener must be called before the one-touch row can be tapped.
 */
package co.welraro.sdk.smartaction;

import android.text.TextUtils;
import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.messaging.viewholder.PaymentSmartActionHolder;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.WelraroUtils;
import co.welraro.sdk.utils.UIUtils;

import in.raveesh.customtype.TextView;

public class PaymentSmartActionView extends LinearLayout {

    /**
     * Payment amount copied from the smart action in setMessage; it selects the integer or decimal
     * wording.
     */
    float amount;
    /**
     * Result of the last setExpired call.
     */
    boolean expired;
    CheckBox cb_oneTouchPayment;
    TextView tv_paymentNow;
    TextView tv_walletBalance;
    TextView tv_oneTouchPaymentLabel;
    RelativeLayout rl_oneTouchPaymentParent;
    FrameLayout fl_paymentNowParent;

    private PaymentSmartActionHolder.Listener listener;

    public PaymentSmartActionView(Context context) {
        this(context, null);
    }

    public PaymentSmartActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentSmartActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cb_oneTouchPayment = (CheckBox) findViewById(R.id.one_touch_payment_checkbox);
        tv_paymentNow = (TextView) findViewById(R.id.smart_action_text);
        tv_walletBalance = (TextView) findViewById(R.id.payment_header_wallet_subtitle);
        tv_oneTouchPaymentLabel = (TextView) findViewById(R.id.one_touch_payment_title);
        fl_paymentNowParent = (FrameLayout) findViewById(R.id.smart_action_text_parent);
        rl_oneTouchPaymentParent = (RelativeLayout) findViewById(R.id.one_touch_payment_parent);
    }

    /**
     * A whole amount uses the integer strings, so 50.0 shows as 50, while 49.5 uses the decimal
     * strings; checked picks the pay-now wording over plain pay.
     */
    private void togglePayText(boolean checked) {
        if (WelraroUtils.isValueInt(amount)) {
            if (checked)
                tv_paymentNow.setText(getResources().getString(R.string.smart_action_pay_now_int, (int) amount));
            else
                tv_paymentNow.setText(getResources().getString(R.string.smart_action_pay_int, (int) amount));
        } else {
            if (checked)
                tv_paymentNow.setText(getResources().getString(R.string.smart_action_pay_now_float, amount));
            else
                tv_paymentNow.setText(getResources().getString(R.string.smart_action_pay_float, amount));
        }
    }

    public void setMessage(final Chat chat, boolean checked, final PaymentSmartAction smartAction, boolean paid) {

        cb_oneTouchPayment.setChecked(checked);
        togglePayText(checked);
        rl_oneTouchPaymentParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is computed from the checkbox and applied by hand, because the
                // click lands on the parent row rather than on the checkbox.
                boolean checked = !cb_oneTouchPayment.isChecked();
                togglePayText(checked);
                cb_oneTouchPayment.setChecked(checked);
                // Lets the holder record the new state for this chat; the analytics event then
                // gets the button text that was just set.
                listener.toggleOneTouchCheckState(chat);
                AnalyticsUtils.logOneTouchPaymentChecked(checked, tv_paymentNow.getText().toString(), smartAction);
            }
        });
        // The expiry string is a float number of seconds cut to a long, so 90.7 becomes 90; an
        // empty expiry gives Long.MAX_VALUE and never expires.
        setExpired(TextUtils.isEmpty(smartAction.getExpiryTime()) ? Long.MAX_VALUE
                : (long) Float.parseFloat(smartAction.getExpiryTime()), chat.getTimeStamp());
        amount = smartAction.getAmount();
        // A smart_wallet merchant never shows the one-touch row; any other merchant lets the
        // wallet balance decide.
        if (!smartAction.getMerchant().equals("smart_wallet")) {
            updateOneTouchUI();
        } else {
            rl_oneTouchPaymentParent.setVisibility(GONE);
        }

        // Being paid overrides everything below: controls disabled, "you paid" text, row hidden
        // even if updateOneTouchUI showed it, and a green background.
        if (paid) {
            toggleUiIfDisabled(true);
            UIUtils.setAmount(tv_paymentNow, amount, R.string.you_paid_int, R.string.you_paid_float);
            rl_oneTouchPaymentParent.setVisibility(GONE);
            fl_paymentNowParent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.soft_green));
        } else {
            UIUtils.setBackgroundDrawable(getContext(), fl_paymentNowParent, R.drawable.button_enabled_selector);

            String ctaText = null;
            boolean uiDisabled = false;
            // Expiry is checked before a payment in process, so an expired card shows the expired
            // text even while paying.
            if (expired) {
                ctaText = getResources().getString(R.string.payment_smart_action_expired);
                uiDisabled = true;
            } else if (ChatUtils.isChatPaymentInProcess(chat.id)) {
                ctaText = getResources().getString(R.string.payment_in_process);
                uiDisabled = true;
            }

            toggleUiIfDisabled(uiDisabled);

            if (ctaText != null) {
                tv_paymentNow.setText(ctaText);
            } else {
                togglePayText(checked);
            }
        }

    }

    private void updateOneTouchUI() {
        boolean hide = false;
        WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
        // The row is hidden without wallet details or when the amount is above the balance: an
        // amount of 120 with a balance of 100 hides it, while a balance of 120 or 150 shows it.
        if (walletDetails == null || amount > walletDetails.getBalance()) {
            hide = true;
        } else {
            String walletBalance;
            if (WelraroUtils.isValueInt(walletDetails.getBalance())) {
                walletBalance = getResources().getString(R.string.smart_action_wallet_balance_int, (int) walletDetails.getBalance());
            } else {
                walletBalance = getResources().getString(R.string.smart_action_wallet_balance_float, walletDetails.getBalance());
            }
            tv_walletBalance.setText(walletBalance);
        }
        if (hide) {
            rl_oneTouchPaymentParent.setVisibility(GONE);
        } else {
            rl_oneTouchPaymentParent.setVisibility(VISIBLE);
        }
    }

    private void setExpired(long expiryTime, long timeStamp) {

        long currentTime = System.currentTimeMillis();
        // Age of the chat in whole seconds; a message 90 seconds old with an expiry of 60 gives 90
        // > 60, so it is expired, while exactly 60 is not.
        long difference = (currentTime - timeStamp) / 1000;

        if (difference > expiryTime) {
            expired = true;
        } else {
            expired = false;
        }
    }

    private void toggleUiIfDisabled(boolean disabled) {
        cb_oneTouchPayment.setEnabled(!disabled);
        tv_walletBalance.setEnabled(!disabled);
        tv_oneTouchPaymentLabel.setEnabled(!disabled);
        rl_oneTouchPaymentParent.setEnabled(!disabled);
        // Clickability is turned off as well so the row's click listener does not fire while the
        // card is disabled.
        rl_oneTouchPaymentParent.setClickable(!disabled);
        fl_paymentNowParent.setEnabled(!disabled);
    }

    public float getAmount() {
        return amount;
    }

    public boolean hasExpired() {
        return expired;
    }

    public boolean shouldDoOneTouchPayment() {
        return cb_oneTouchPayment.isChecked();
    }

    public String getCtaText() {
        return tv_paymentNow.getText().toString();
    }

    public void setCustomClickListener(OnClickListener clickListener) {
        // Taps on the pay button go to the caller; this view adds no pay-button handling of its
        // own.
        fl_paymentNowParent.setOnClickListener(clickListener);
    }

    public void setListener(PaymentSmartActionHolder.Listener listener) {
        this.listener = listener;
    }
}
