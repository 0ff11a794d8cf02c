package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.internal.PaginationScrollListener;

import androidx.recyclerview.widget.LinearLayoutManager;

abstract class ThresholdScrollListener extends PaginationScrollListener {
    @Override
    protected boolean didHitThreshold(LinearLayoutManager layoutManager) {
        // Triggers within 7 items of the end of the list
        return layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 7;
    }
}
