/*
 * Keeps a horizontal carousel list and its CarouselAdapter in step so that a recycled row reopens
 * where the user left it. The scroll listener reports the first visible position and the scroll
 * deltas to the adapter. bindAdapter reads those values back and passes them to
 * scrollToPositionWithOffset. Because the listener calls the adapter without a null check,
 * bindAdapter must run before the list can scroll.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.messaging.CarouselAdapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselListViewHolder extends MessageBubbleViewHolder {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Set only by bindAdapter; the scroll listener reads it, so it holds the saved position and
     * offset for whichever adapter is bound now.
     */
    CarouselAdapter adapter;
    /**
     * True only while the state is DRAGGING; onScrolled uses it to tell user movement from
     * layout-driven scrolls.
     */
    boolean isDragging = false;

    public CarouselListViewHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(IdRes.carousel_list_view);
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Position is recorded when the user starts dragging and when the list comes to
                // rest. Movement after release, while the list settles, is added to the offset too.
                isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    return;
                }
                // The listener's own recyclerView argument is used, so this is the horizontal
                // manager set in the constructor.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                adapter.updateScrollPosition(currentFirstVisiblePosition);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolls that happen while the list is idle are not reported, so the
                // scrollToPositionWithOffset call in bindAdapter does not feed its own offset
                // back.
                if (isDragging || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    adapter.updateScrollOffset(dx);
                }
            }
        });
    }

    /**
     * The adapter is stored before setAdapter so that scroll callbacks from the restore can reach
     * it. The saved position and offset are applied last, after the adapter supplies items.
     */
    public void bindAdapter(CarouselAdapter adapter) {
        this.adapter = adapter;
        updateFeedback(adapter.getChat().getChatModel());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager.scrollToPositionWithOffset(adapter.getScrollPosition(), adapter.getScrollOffset());
    }

    /**
     * Does nothing; this holder gets its content only through bindAdapter.
     */
    @Override
    public void bind(Chat chat) {
    }
}
