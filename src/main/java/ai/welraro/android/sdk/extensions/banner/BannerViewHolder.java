/*
 * Inbox row holding a horizontal, fixed-size RecyclerView of banners that uses a recycled view
 * pool passed in by the caller. setBanners installs a new BannerAdapter with this holder as its
 * click listener and must run before any click, since onItemClick reads the list. saveScrollState
 * and restoreScrollState let the inbox keep the row's horizontal scroll position across rebinds.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.extensions.inbox.BaseInboxViewHolder;
import ai.welraro.android.sdk.extensions.inbox.InboxAdapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BannerViewHolder extends BaseInboxViewHolder implements BannerAdapter.OnBannerClickListener {
    private LinearLayoutManager layoutManager;
    private BannerAdapter adapter;
    private RecyclerView recyclerView;
    private List<BannerItem> banners;

    public BannerViewHolder(View itemView, InboxAdapter.ItemActionListener listener, RecyclerView.RecycledViewPool pool) {
        super(itemView, listener);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_banner_items);
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(pool);
    }

    public ScrollState saveScrollState() {
        ScrollState state = new ScrollState();

        // Is NO_POSITION when nothing is visible; findViewByPosition then returns null and the
        // offset falls back to 0.
        state.position = layoutManager.findFirstVisibleItemPosition();

        View view = layoutManager.findViewByPosition(state.position);
        // Measured from the left padding, so passing it back to scrollToPositionWithOffset puts
        // the item at the same pixel position.
        state.offset = view != null ? (view.getLeft() - layoutManager.getPaddingLeft()) : 0;

        return state;
    }

    public void restoreScrollState(ScrollState state) {
        layoutManager.scrollToPositionWithOffset(state.position, state.offset);
    }

    /**
     * Returns quietly when the row or the clicked banner has no adapter position, which happens
     * while a layout change is pending.
     */
    @Override
    public void onItemClick(View view) {
        if (listener != null) {
            int rowPosition = getAdapterPosition();
            if (rowPosition == RecyclerView.NO_POSITION) {
                return;
            }

            int itemPosition = recyclerView.getChildAdapterPosition(view);
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            BannerItem model = banners.get(itemPosition);

            // Example: row position 7 gives element 8 and 8 / 4 = 2; banner position 0 gives index
            // 1; the source string is "2-1".
            int elementPosition = rowPosition + 1;
            int firstPosition = elementPosition / 4;
            int itemIndex = itemPosition + 1;
            String source = firstPosition + "-" + itemIndex;

            // Banners without actionables are not reported to the listener, since the click
            // tracker reads them to pick the action.
            if (model != null && model.getActionables() != null) {
                listener.onBannerClick(model, source);
            }
        }
    }

    public void setBanners(List<BannerItem> banners) {
        this.banners = banners;
        // Each call creates a new adapter, so all banner views are rebound; the list is shared by
        // reference with that adapter.
        this.adapter = new BannerAdapter(this.banners, this);
        this.recyclerView.setAdapter(this.adapter);
    }

    public static class ScrollState {
        int position;
        int offset;
    }
}
