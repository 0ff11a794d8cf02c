/*
 * Shows a clock image in this layout and animates its hands on Lollipop and later. It falls back
 * to a static clock vector on older versions or when the animated drawable cannot be created.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.os.Build;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.welraro.sdk.R;

public class AnimatedWaitingLayout extends LinearLayout{

    public AnimatedWaitingLayout(Context context) {
        this(context, null);
    }

    public AnimatedWaitingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedWaitingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView clockView = (ImageView) findViewById(R.id.clock_view);
        // Below Lollipop the animated vector is never attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AnimatedVectorDrawableCompat animatableVectorDrawableCompat = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.animated_clock_hands);
            // create returns null when the drawable cannot be loaded, and in that case the static
            // image is shown instead.
            if (animatableVectorDrawableCompat != null) {
                clockView.setImageDrawable(animatableVectorDrawableCompat);
                animatableVectorDrawableCompat.start();
            } else {
                clockView.setImageResource(R.drawable.ic_clock_vect);
            }
        } else {
            clockView.setImageResource(R.drawable.ic_clock_vect);
        }
    }
}
