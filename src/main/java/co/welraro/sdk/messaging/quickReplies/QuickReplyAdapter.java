/*
 * Feeds a horizontal row of quick-reply chips: each Actionable in the list becomes one inflated
 * item whose text is set through EmojiLoader. The owner passes a new list to updateQuickReplyList,
 * which redraws every row. Taps go back to the MessagingPresenter.View together with the tapped
 * position and view. The isTestAToBeShown flag, fixed at construction, picks one of two chip
 * styles for every holder this adapter creates.
 */
package co.welraro.sdk.messaging.quickReplies;

import android.content.res.Resources;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.model.Actionable;

import java.util.List;

class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.QuickReplyItemViewHolder> {
    private MessagingPresenter.View messagingView;
    private List<Actionable> quickReplyList;
    /**
     * Read only when holders are created, so every chip of this adapter gets the same style.
     */
    private boolean isTestAToBeShown;

    QuickReplyAdapter(MessagingPresenter.View messagingView, boolean isTestAToBeShown) {
        super();
        this.messagingView = messagingView;
        this.isTestAToBeShown = isTestAToBeShown;
    }

    @Override
    public QuickReplyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.quick_reply_single_item, parent, false);
        return new QuickReplyItemViewHolder(itemView, messagingView, isTestAToBeShown);
    }

    @Override
    public void onBindViewHolder(QuickReplyItemViewHolder holder, int position) {
        holder.bindActionable(quickReplyList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first update, shows no chips, so onBindViewHolder is never
        // reached while the list is null.
        return quickReplyList == null ? 0 : quickReplyList.size();
    }

    void updateQuickReplyList(List<Actionable> quickReplyList) {
        this.quickReplyList = quickReplyList;
        // Rebinds every row, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    static class QuickReplyItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_quickReplyText;
        private final MessagingPresenter.View messagingView;

        QuickReplyItemViewHolder(View itemView, MessagingPresenter.View messagingView, boolean isTestAToBeShown) {
            super(itemView);
            tv_quickReplyText = (TextView) itemView.findViewById(R.id.tv_quick_reply);
            this.messagingView = messagingView;

            // True gives state-dependent background and text colors from selectors; false gives a
            // fixed blue background, white text and a 2dp shadow.
            if (isTestAToBeShown) {
                itemView.setBackgroundResource(R.drawable.quick_reply_background_selector);
                tv_quickReplyText.setTextColor
                        (ContextCompat.getColorStateList(itemView.getContext(), R.color.quick_reply_text_selector));
            }
            else {
                itemView.setBackgroundResource(R.drawable.bg_blue_8dp);
                Resources resources = itemView.getContext().getResources();
                int elevation = resources.getDimensionPixelSize(R.dimen.dp2);
                // setElevation exists only from API 21, so on older devices the chip has no
                // shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    itemView.setElevation(elevation);
                tv_quickReplyText.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
            }

            itemView.setOnClickListener(this);
        }

        void bindActionable(Actionable actionable) {
            EmojiLoader.loadWelraroEmojiText(tv_quickReplyText, actionable.getActionableText());
        }

        @Override
        public void onClick(View v) {
            int adapterPos = getAdapterPosition();
            // NO_POSITION comes while the item is being removed or the adapter is waiting for a
            // layout pass, and such taps are dropped.
            if (adapterPos != RecyclerView.NO_POSITION)
                messagingView.onQuickReplySelected(adapterPos, v);
        }
    }
}
