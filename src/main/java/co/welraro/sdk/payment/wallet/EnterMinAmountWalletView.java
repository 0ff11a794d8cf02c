/*
 * Amount entry form variant that enables the pay button only at or above a minimum amount. It
 * labels the button with a pay text instead of an add-to-wallet text.
 */
package co.welraro.sdk.payment.wallet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import co.welraro.sdk.R;

public class EnterMinAmountWalletView extends EnterMoneyToWalletBaseView {

    private int minAmountForTransaction;
    private TextView tv_minAmount;

    public EnterMinAmountWalletView(Context context) {
        this(context, null);
    }

    public EnterMinAmountWalletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterMinAmountWalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_minAmount = (TextView) findViewById(R.id.anchor_view);
    }

    /**
     * Must run after inflation, since tv_minAmount is looked up in onFinishInflate.
     */
    public void setMinAmountForTransaction(int minAmountForTransaction) {
        this.minAmountForTransaction = minAmountForTransaction;
        tv_minAmount.setText(getContext().getString(R.string.min_amount_to_add_to_order, minAmountForTransaction));
    }

    @Override
    protected boolean shouldEnableButton(int amount) {
        // Example: a minimum of 100 disables the button for 99 and enables it for 100; before a
        // minimum is set it is 0, so any parsed entry passes.
        return amount >= minAmountForTransaction;
    }

    @Override
    protected int getFooterTextResourceId() {
        return R.string.smart_action_pay_int;
    }
}
