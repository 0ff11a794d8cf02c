package ai.welraro.android.sdk.internal;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;

@Keep
public abstract class WelraroOnScrollListener extends PaginationScrollListener {

    /**
     * Amount subtracted from getItemCount() before the comparison.
     */
    private static final int THRESHOLD = 10;

    @Override
    protected boolean didHitThreshold(LinearLayoutManager layoutManager) {
        // True once findFirstVisibleItemPosition() + getChildCount() reaches getItemCount() - 10.
        // For example, with getItemCount() = 50 the sum must be at least 40.
        return layoutManager.findFirstVisibleItemPosition() + layoutManager.getChildCount() >= layoutManager.getItemCount() - THRESHOLD;
    }
}
