/*
 * A LinearLayoutManager whose smooth scroll speed depends on where the first attached child sits.
 * The first child's Y is converted as a dp value to pixels, and the scroller spends 100 divided by
 * that many milliseconds per pixel. For example, Y 50 at density 2 gives 100 px, so 1 ms per
 * pixel. A result of zero or less falls back to the default speed.
 */
package co.welraro.sdk.messaging;

import android.content.Context;
import android.graphics.PointF;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ReverseLayoutManager extends LinearLayoutManager {

    private Context mContext;

    public ReverseLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

            private static final float X = 100;

            // Upper bound of the distance for which the duration is recalculated
            private static final int TARGET_SEEK_SCROLL_DISTANCE_PX = 10000;

            private float distanceInPixels;
            private float duration;

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                final float durationF = calculateSpeedPerPixel(ReverseLayoutManager.this.mContext.getResources().getDisplayMetrics());
                if (distanceInPixels < TARGET_SEEK_SCROLL_DISTANCE_PX)
                    duration = (int) (durationF * Math.abs(distanceInPixels));

                return ReverseLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Needs at least one attached child in the RecyclerView to read a Y position.
                float firstChildY = recyclerView.getChildAt(0).getY();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, firstChildY, displayMetrics);
                if (px <= 0) {
                    return super.calculateSpeedPerPixel(displayMetrics);
                }
                return X / px;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
