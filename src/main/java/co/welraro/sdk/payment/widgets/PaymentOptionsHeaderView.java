/*
 * A custom header row for a payment option. It inflates the option_header_text layout into itself
 * and keeps references to its text label and arrow icon. Callers set the label through
 * setHeaderText and turn the arrow with rotateIcon, either animated or instantly.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.welraro.sdk.R;

public class PaymentOptionsHeaderView extends FrameLayout {
    TextView tv_optionHeaderText;
    ImageView iv_optionLayoutIndicator;

    public PaymentOptionsHeaderView(Context context) {
        this(context, null);
    }

    public PaymentOptionsHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        // All three constructors chain to this one, so initChild runs exactly once per instance.
        super(context, attrs, defStyleAttr);
        initChild();
    }

    private void initChild() {
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_header_text, this, true);
        tv_optionHeaderText = (TextView) view.findViewById(R.id.header_text);
        iv_optionLayoutIndicator = (ImageView) view.findViewById(R.id.header_arrow);
    }

    public void setHeaderText(CharSequence text) {
        tv_optionHeaderText.setText(text);
    }

    /**
     * Passing true turns the arrow to -180 degrees and false turns it back to 0. Each turn runs
     * for 300 ms with ease-in-out. ViewPropertyAnimator starts on its own, so no start() call is
     * needed.
     */
    public void rotateIcon(boolean shouldRotate) {
        int rotation = 0;
        if (shouldRotate) {
            rotation = -180;
        }

        iv_optionLayoutIndicator.animate().rotation(rotation)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * A zero duration jumps straight to -180 degrees, which sets the arrow to its flipped state
     * without an animation.
     */
    public final void rotateIconUpInstantly() {
        iv_optionLayoutIndicator.animate().rotation(-180)
                .setDuration(0);
    }
}
