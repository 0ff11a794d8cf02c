/*
 * Linear layout manager that lays out extra content beyond the visible area so items are prepared
 * ahead of scrolling, and slows scrolling while the user drags.
 */
package co.welraro.sdk.utils;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welraro.sdk.R;

public class SmoothPreFetchLinearLayoutManager extends LinearLayoutManager {

    private static final float MANUAL_SCROLL_SLOW_RATIO = .8f;
    private int scrollState;

    private int extraFetch;


    public SmoothPreFetchLinearLayoutManager(Context context, int recyclerOrientation, boolean reverseLayout) {
        super(context, recyclerOrientation, reverseLayout);

        initExtraFetchAmount(context);
    }

    private void initExtraFetchAmount(Context context) {
        extraFetch = context.getResources().getDimensionPixelSize(R.dimen.dp500);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Adds the dp500 dimension, or the value last passed to setExtraSpace, on top of the
        // default extra space.
        return extraFetch + super.getExtraLayoutSpace(state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // While dragging, dy is scaled by 0.8 but kept at least 1 pixel in its own direction. For
        // example, 10 becomes 8, 1 stays 1 instead of truncating to 0, and -1 stays -1. Other
        // states pass dy unchanged.
        return super.scrollVerticallyBy(scrollState == RecyclerView.SCROLL_STATE_DRAGGING ? (int) (dy > 0 ? Math.max(dy * MANUAL_SCROLL_SLOW_RATIO, 1) : Math.min(dy * MANUAL_SCROLL_SLOW_RATIO, -1)) : dy, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Recorded so scrollVerticallyBy can tell a drag from flinging or settling.
        scrollState = state;
        super.onScrollStateChanged(state);
    }


    public void setExtraSpace(int extraSpace) {
        this.extraFetch = extraSpace;
    }
}
