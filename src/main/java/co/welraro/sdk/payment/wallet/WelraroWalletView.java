/*
 * Wallet payment option row built on BasePaymentView, supplying only its layout and leaving both
 * setup hooks empty.
 */
package co.welraro.sdk.payment.wallet;

import android.content.Context;
import android.util.AttributeSet;

import co.welraro.sdk.R;
import co.welraro.sdk.payment.widgets.BasePaymentView;

public class WelraroWalletView extends BasePaymentView {

    public WelraroWalletView(Context context) {
        this(context, null);
    }

    public WelraroWalletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelraroWalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initSpecificAttributesIfAny(AttributeSet attrs) {

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wallet_option_holder;
    }

    @Override
    protected void initialSpecificComponents() {

    }
}
