package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.banner.BannerList;
import ai.welraro.android.sdk.extensions.banner.BannerViewHolder;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.extensions.data.models.BusinessChatSummary;
import ai.welraro.android.sdk.extensions.data.models.InboxElement;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter for a mixed list of banner rows and chat rows. Sponsored chats use their own layout but
 * bind the same way as plain chats.
 */
public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CHANNEL = 1;
    private static final int VIEW_TYPE_BANNER = 2;
    private static final int VIEW_TYPE_AD = 3;

    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Banner scroll positions, keyed by adapter position. They are saved when a holder is recycled
     * and restored on bind.
     */
    private SparseArray<BannerViewHolder.ScrollState> bannerStates;
    private InboxElementList items;
    private ItemActionListener listener;

    InboxAdapter(ItemActionListener listener, InboxElementList items) {
        this.listener = listener;
        this.items = items;
        // Created once per adapter and handed to every banner holder.
        viewPool = new RecyclerView.RecycledViewPool();
        bannerStates = new SparseArray<>();
    }

    public interface ItemActionListener {
        void onItemClick(String businessVia, String businessName, int businessId, int unreadCount);

        void onBannerClick(BannerItem bannerItem, String coachMarkData);

        void onChatsDeletedForPosition(int position);
    }

    void updateItems(InboxElementList updatedItems) {
        // The diff is computed against the old list before it is replaced. It runs synchronously
        // over both whole lists on the calling thread.
        DiffUtil.Callback callback = new InboxDiffCallback(this.items, updatedItems);
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(this);
        this.items = updatedItems;
    }

    @Override
    public int getItemCount() {
        return items.getElements().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Element type 0 is a banner row
        if (items.getElements().get(position).getElementType() == 0) {
            return VIEW_TYPE_BANNER;

        } else if (((BusinessChatSummary) items.getElements().get(position)).isSponsored()) {
            return VIEW_TYPE_AD;

        } else {
            return VIEW_TYPE_CHANNEL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's type, not a type recomputed from the position.
        int viewType = holder.getItemViewType();
        InboxElement inboxElement = items.getElements().get(position);
        switch (viewType) {
            case VIEW_TYPE_CHANNEL:
            // Both chat types bind through ChannelViewHolder. MessageViewHolder overrides bind to
            // add the message preview.
            case VIEW_TYPE_AD:
                BusinessChatSummary chatSummary = (BusinessChatSummary) inboxElement;
                ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
                channelHolder.bind(chatSummary);
            break;
            case VIEW_TYPE_BANNER:
                BannerList banners = (BannerList) inboxElement;
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                bannerViewHolder.setBanners(banners.getItems());
                // Uses the state saved when this position's holder was last recycled. If none was
                // saved, the banner keeps its default scroll.
                BannerViewHolder.ScrollState scrollState = this.bannerStates.get(position);
                if (scrollState != null) {
                    bannerViewHolder.restoreScrollState(scrollState);
                }
            break;
            default:
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Check which view to inflate, either channel row or banner row
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case VIEW_TYPE_BANNER:
                viewHolder = new BannerViewHolder(inflater.inflate(R.layout.welraro_inbox_row_banner_item, parent, false), listener, viewPool);
            break;
            case VIEW_TYPE_AD:
                viewHolder = new MessageViewHolder(inflater.inflate(R.layout.welraro_row_inbox_message_ad, parent, false), listener);
            break;
            case VIEW_TYPE_CHANNEL:
            // Unknown view types fall back to the plain chat row.
            default:
                viewHolder=  new MessageViewHolder(inflater.inflate(R.layout.welraro_row_inbox_message, parent, false), listener);
        }

        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof BannerViewHolder) {
            BannerViewHolder viewHolder = (BannerViewHolder) holder;
            // Saves the scroll state at recycle time under the holder's current adapter position.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                bannerStates.put(position, viewHolder.saveScrollState());
            }
        }
    }
}
