/*
 * Triggers paging loads from RecyclerView scroll events. On each scroll it asks the subclass
 * whether the threshold is reached, and calls loadMoreResults only when nothing is loading, more
 * items remain and the layout has children. The RecyclerView's layout manager must be a
 * LinearLayoutManager, because it is cast without a check.
 */
package ai.welraro.android.sdk.internal;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // getChildCount counts views currently attached to the layout, not adapter items; zero
        // means nothing has been laid out yet.
        int totalItems = layoutManager.getChildCount();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        // The threshold is evaluated on every scroll, even when the loader state means the result
        // is ignored.
        boolean didHitThreshold = didHitThreshold(linearLayoutManager);

        if (!isLoaderLoading() && doesLoaderHasMoreItems() && totalItems != 0) {

            if (didHitThreshold) {
                loadMoreResults();
            }
        }
    }

    protected abstract boolean didHitThreshold(LinearLayoutManager layoutManager);


    public abstract void loadMoreResults();

    public abstract boolean isLoaderLoading();

    public abstract boolean doesLoaderHasMoreItems();
}
