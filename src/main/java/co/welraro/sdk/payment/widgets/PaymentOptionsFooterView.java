/*
 * Footer of a payment card that holds a single text view; the text is either set directly or
 * formatted from an amount by UIUtils.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.utils.UIUtils;

public class PaymentOptionsFooterView extends FrameLayout {

    private TextView tv_footerText;

    public PaymentOptionsFooterView(Context context) {
        this(context, null);
    }

    public PaymentOptionsFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionsFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The footer_text layout's root must be a TextView, because it is cast directly and added
        // as the only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.footer_text, this, false);
        tv_footerText = (TextView) view;
        this.addView(view);
    }

    public void setText(CharSequence text) {
        tv_footerText.setText(text);
    }

    public void setAmount(float amount) {
        // UIUtils receives two string resources and chooses between them for the given amount.
        UIUtils.setAmount(tv_footerText, amount, R.string.smart_action_pay_int, R.string.smart_action_pay_now_float);
    }

    public String getText() {
        return tv_footerText.getText().toString();
    }
}
