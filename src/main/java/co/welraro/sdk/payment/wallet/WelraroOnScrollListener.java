/*
 * Triggers paged loading of a RecyclerView list when scrolling nears its end. Subclasses report
 * the loader's state and fetch the next page.
 */
package co.welraro.sdk.payment.wallet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class WelraroOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESOLD = 10;

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        // The cast requires the list to use a LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition();
        int countVisibleChildren = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        boolean didHitThreshold = didHitThreshold(firstVisibleItemIndex, countVisibleChildren, totalItemCount);
        // Loads only when the loader is idle, more items remain and some children are laid out.
        boolean shouldLoadMore = (!isLoaderLoading() && doesLoaderHasMoreItems() && countVisibleChildren != 0) && didHitThreshold;
        if (shouldLoadMore) {
            loadMoreResults();
        }
    }

    private boolean didHitThreshold(int firstVisibleItemIndex, int countVisibleChildren, int totalItemCount) {
        // Example: 50 items with the first visible at 35 and 6 on screen gives 41 >= 40, so it
        // loads; with 10 items or fewer, every visible position passes.
        return (firstVisibleItemIndex + countVisibleChildren) >= totalItemCount - THRESOLD;
    }

    protected abstract boolean isLoaderLoading();

    protected abstract boolean doesLoaderHasMoreItems();

    protected abstract void loadMoreResults();
}
