/*
 * Shows the current wallet balance inside an add-money view. The balance text view is looked up
 * once inflation finishes. updateWalletBalanceText then reads the wallet details from the shared
 * singleton and formats the amount, so it must not be called before onFinishInflate has run.
 */
package co.welraro.sdk.payment.wallet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.utils.UIUtils;

public class SimpleAddMoneyToWalletView extends EnterMoneyToWalletBaseView {

    private TextView tv_walletBalanceText;

    public SimpleAddMoneyToWalletView(Context context) {
        super(context);
    }

    public SimpleAddMoneyToWalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleAddMoneyToWalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tv_walletBalanceText = (TextView)findViewById(R.id.anchor_view);
    }

    public final void updateWalletBalanceText() {
        WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
        // When no wallet details are loaded yet, the view shows a balance of zero instead of
        // failing.
        float walletBalance = walletDetails != null ? walletDetails.getBalance() : 0.0f;

        UIUtils.setAmount(tv_walletBalanceText, walletBalance, R.string.amount_positive_int, R.string.amount_positive_float);
    }
}
