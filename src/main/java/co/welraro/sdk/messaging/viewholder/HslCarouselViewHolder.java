/*
 * Shows a horizontal list inside a message row and keeps its scroll position in the shared
 * adapter, so a recycled row returns to where the user left it. While the user drags, the scroll
 * listener stores the first visible position and that item's pixel offset in the adapter.
 * setMessage with an adapter restores them. That adapter overload has to run before any scroll
 * reaches the listener, because the listener writes through the adapter field. The Chat overload
 * does nothing.
 */
package co.welraro.sdk.messaging.viewholder;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.messaging.HslCarouselContainerAdapter;

public class HslCarouselViewHolder extends MessageHolder {


    private RecyclerView recyclerView;
    private HslCarouselContainerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True only in the dragging state. Scrolling after release, such as a fling, is in the
     * settling state and is not recorded.
     */
    private boolean scrollStateDragging = false;

    public HslCarouselViewHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.carousel_list_view);
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollStateDragging  = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                if (scrollStateDragging) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Stored at the start of a drag and updated as the drag scrolls. Binding later
                    // restores to this first visible item.
                    int lastPos = layoutManager.findFirstVisibleItemPosition();
                    adapter.setLastPosition(lastPos);
                    recordScrollPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollStateDragging) {
                    // Records the first visible item and its pixel offset from the list start.
                    recordScrollPosition();
                }
            }
        });
    }

    /**
     * The offset is the first visible child's left edge minus the list's left padding. For
     * example, a child partly scrolled off to left -120 with padding 16 stores -136, and a child
     * at left 20 stores 4.
     */
    private void recordScrollPosition() {
        int lastPos = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(lastPos);
        // With no items, the first visible position is NO_POSITION and no view is found, so the
        // stored values stay unchanged.
        if (first != null) {
            adapter.setLastPosition(lastPos);
            adapter.setLastX(first.getLeft() - recyclerView.getPaddingLeft());
        }
    }

    /**
     * Left empty because this row is bound through the adapter overload below.
     */
    @Override
    public void setMessage(Chat chat) {

    }

    public void setMessage(HslCarouselContainerAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        // Turning off nested scrolling keeps this horizontal list's scrolls from being passed to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Runs on every bind, so a new or reused row starts at the position and offset last stored
        // in this adapter. The default is whatever the adapter returns before any drag.
        layoutManager.scrollToPositionWithOffset(adapter.getLastPosition(), adapter.getLastX());
    }
}
