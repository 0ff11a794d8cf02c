/*
 * A linear layout for a call-to-action label: after inflation it finds its child with id cta_text,
 * and setText forwards text to that child. Call setText only after onFinishInflate, because the
 * child reference is null until then.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.IdRes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

@Keep
public class CarouselCtaView extends LinearLayout {

    private TextView tv_ctaText;

    public CarouselCtaView(Context context) {
        this(context, null);
    }

    public CarouselCtaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselCtaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_ctaText = findViewById(IdRes.cta_text);
    }

    public void setText(CharSequence text) {
        tv_ctaText.setText(text);
    }

}
