/*
 * Shows a horizontal row of tappable quick-reply chips, one per Actionable, and reports taps back
 * to the messaging view. The adapter holds the current list and creates QuickReplyViewHolder
 * instances that share its presenter. Each holder shows one Actionable's text and forwards clicks
 * with its adapter position.
 */
package ai.welraro.android.sdk.messaging.quickreply;

import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The list may be null until setItems is called, and getItemCount treats that as empty.
 */
class QuickReplyAdapter extends RecyclerView.Adapter {
    private MessagingPresenter.View presenter;
    private List<Actionable> actionables;

    QuickReplyAdapter(MessagingPresenter.View presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates without attaching to the parent, since RecyclerView attaches item views itself, and
     * passes the adapter's presenter to each holder.
     */
    public QuickReplyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.quick_reply_single_item, parent, false);
        return new QuickReplyViewHolder(view, presenter);
    }

    @Override
    public int getItemCount() {
        return actionables == null ? 0 : actionables.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((QuickReplyViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Needs a non-null list; RecyclerView only asks for positions below getItemCount.
     */
    public void bindItem(QuickReplyViewHolder holder, int position) {
        holder.bind(actionables.get(position));
    }

    /**
     * Keeps the caller's list reference and redraws every visible chip, because the change could
     * be anything.
     */
    void setItems(List<Actionable> actionables) {
        this.actionables = actionables;
        notifyDataSetChanged();
    }

    static class QuickReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EmojiTextView textView;
        private final MessagingPresenter.View presenter;

        /**
         * The white text on a rounded primary background is set once here because it is the same
         * for every item.
         */
        QuickReplyViewHolder(View itemView, MessagingPresenter.View presenter) {
            super(itemView);

            textView = (EmojiTextView) itemView.findViewById(IdRes.tv_quick_reply);
            this.presenter = presenter;

            itemView.setBackgroundResource(DrawableRes.bg_solid_color_primary_rad_4);
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), android.R.color.white));

            itemView.setOnClickListener(this);
        }

        void bind(Actionable actionable) {
            textView.setText(actionable.getActionableText());
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned while the item is being removed or the layout is pending, so
            // such taps are ignored instead of sending a stale index.
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                presenter.onQuickReplySelected(position, view);
            }
        }
    }
}
