/*
 * LinearLayout that forwards setText to its cta_text child, which it finds once inflation has
 * finished.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import co.welraro.sdk.R;

import in.raveesh.customtype.TextView;

public class CarouselCtaView extends LinearLayout {

    private TextView tv_ctaText;

    public CarouselCtaView(Context context) {
        super(context);
    }

    public CarouselCtaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselCtaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_ctaText = (TextView) findViewById(R.id.cta_text);
    }

    public void setText(CharSequence text) {
        // tv_ctaText is null until onFinishInflate, so call this only on an inflated view.
        tv_ctaText.setText(text);
    }
}
