/*
 * Scroller whose timed scrolls last scrollFactor times the requested duration, while untimed
 * scrolls take a fixed 1000 ms.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomDurationScroller extends Scroller{
    private double scrollFactor = 2;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double factor) {
        scrollFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a 250 ms scroll with the default factor 2 runs 500 ms; the product is truncated
        // to int.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, 1000);
    }
}
