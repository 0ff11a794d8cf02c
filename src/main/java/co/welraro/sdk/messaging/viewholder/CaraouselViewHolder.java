/*
 * Binds a horizontally scrolling carousel for one chat message and keeps its scroll place across
 * rebinds. Adapters live in a map that the caller shares, keyed by chat id. Each message therefore
 * parses its carousel JSON once, and its adapter, with the saved first position and offset, is
 * reused whenever the message is bound again. A scroll listener records the place while the user
 * drags, and the end of setMessage scrolls back to it.
 */
package co.welraro.sdk.messaging.viewholder;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.messaging.CarouselContainerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class CaraouselViewHolder extends MessageHolder {

    private Context mContext;
    private RecyclerView mListView;
    private HashMap<String, CarouselContainerAdapter> mCacheAdapter;
    private boolean scrollStateDragging = false;
    private CarouselContainerAdapter mAdapter;
    private int lastAdapterPosition = 0;

    public CaraouselViewHolder(View itemView, HashMap<String, CarouselContainerAdapter> cacheHashMap,
            int adapterLastPosition) {
        super(itemView);
        mContext = itemView.getContext();
        mListView = (RecyclerView) itemView.findViewById(R.id.carousel_list_view);
        mCacheAdapter = cacheHashMap;
        lastAdapterPosition = adapterLastPosition;
    }

    @Override
    public void setMessage(Chat chat) {
        // A new layout manager is made on each bind and allows only horizontal scrolling, so the
        // carousel never scrolls vertically.
        LinearLayoutManager horizLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
                false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mListView.setLayoutManager(horizLayoutManager);
        mAdapter = mCacheAdapter.get(chat.getId());
        if (mAdapter == null) {
            // The message holds carousel JSON behind a {carousel} marker. Once the marker is
            // removed, the object's items array holds one entry per card; for example, an items
            // array with two objects gives two cards.
            String response = chat.MESSAGE.replace("{carousel}", "");
            JsonParser parser = new JsonParser();
            JsonObject allJson = parser.parse(response).getAsJsonObject();
            JsonArray items = allJson.get("items").getAsJsonArray();
            mAdapter = new CarouselContainerAdapter(chat);
            // The adapter is cached before its items are set, so later binds of the same chat id
            // skip parsing. lastAdapterPosition only seeds a newly made adapter.
            mCacheAdapter.put(chat.getId(), mAdapter);
            mAdapter.setCarouselItems(items);
            mAdapter.setLastPosition(lastAdapterPosition);
        }
        mListView.setAdapter(mAdapter);
        mListView.setNestedScrollingEnabled(false);
        // Clearing first keeps a recycled holder from stacking one extra listener per bind.
        mListView.clearOnScrollListeners();
        // While the user drags, the first visible item and its offset are saved on the current
        // adapter, so the next bind can scroll back to them.
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollStateDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                // At the start of a drag only the position is recorded; onScrolled fills in the
                // offset while the drag goes on.
                if (scrollStateDragging) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    mAdapter.setLastPosition(firstVisiblePosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollStateDragging) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    View first = layoutManager.findViewByPosition(firstVisiblePosition);
                    if (first != null) {
                        mAdapter.setLastPosition(firstVisiblePosition);
                        // The offset is the item's left edge measured from the padding. For
                        // example, a left of 10 px with 16 px padding saves -6.
                        mAdapter.setLastX(first.getLeft() - recyclerView.getPaddingLeft());
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();
        // Restores the saved first item and offset on every bind, including the first.
        layoutManager.scrollToPositionWithOffset(mAdapter.getLastPosition(), mAdapter.getLastX());
    }
}
