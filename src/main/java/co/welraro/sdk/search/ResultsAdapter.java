/*
 * RecyclerView adapter that shows search results as rows with a title, optional meta text,
 * optional caption and optional image. updateUI swaps in a new list and redraws every row. Binding
 * reads the row's QueryResults and resets the title's RelativeLayout rules to match which optional
 * texts exist. Clicks go from the view holder to the OnSearchInteractionListener with the adapter
 * position. The list and listener are protected so a subclass can add its own row type and count.
 */
package co.welraro.sdk.search;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.search.model.QueryResults;
import co.welraro.sdk.widget.image.Image;

import java.util.ArrayList;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.SmartResultViewHolder> {

    /**
     * Null until updateUI is called. getItemCount treats null as empty, but getItemAt dereferences
     * it directly.
     */
    protected ArrayList<QueryResults> results;

    protected OnSearchInteractionListener listener;

    public ResultsAdapter(OnSearchInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public SmartResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_result_item, parent, false);
        return new SmartResultViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(SmartResultViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so the position is within the
        // list.
        QueryResults queryResults = results.get(position);

        holder.title.setText(queryResults.getTitle());

        // The title's params are edited in place and set again at the end so the new rules take
        // effect. Views are recycled, so each branch sets or clears every rule it depends on.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        boolean hasMeta = !TextUtils.isEmpty(queryResults.getMeta());

        // Meta is shown only when non-empty. GONE is set explicitly, otherwise a recycled view
        // would keep the previous row's meta visible.
        if (hasMeta) {
            holder.metaText.setVisibility(View.VISIBLE);

            EmojiLoader.loadWelraroEmojiText(holder.metaText, queryResults.getMeta());
        } else
            holder.metaText.setVisibility(View.GONE);

        // With a caption, the title is anchored to the parent top, and its centering and left-of
        // rules are cleared, since 0 removes a rule.
        if (!TextUtils.isEmpty(queryResults.getCaption())) {
            holder.sponsorName.setVisibility(View.VISIBLE);
            EmojiLoader.loadWelraroEmojiText(holder.sponsorName, queryResults.getCaption());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        } else {
            // Without a caption, the title is centered vertically and placed left of the meta view
            // when meta is shown; with no meta the left-of rule is cleared.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.LEFT_OF, hasMeta ? holder.metaText.getId() : 0);
            holder.sponsorName.setVisibility(View.GONE);
        }

        // The tag holds the position whose image was last shown in this view
        Integer visiblePosition = (Integer) (holder.image.getTag());
        // Clears the old drawable only when this view last showed a different position, so
        // rebinding the same row keeps its image while the loader runs. Example: a view tagged 3
        // that is bound to 7 is cleared first; bound to 3 again, it is not.
        if (!TextUtils.isEmpty(queryResults.getImageUrl())) {
            if (visiblePosition == null || !(visiblePosition == position))
                holder.image.setImageDrawable(null);
            Image.with(holder.image).get(queryResults.getImageUrl());
            holder.image.setTag(position);
        } else {
            // With no URL the image is cleared and the tag is left as it was.
            holder.image.setImageDrawable(null);
        }

        holder.title.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    /**
     * Stores the caller's list by reference and refreshes all rows. Later changes to that list
     * show only after another notify.
     */
    public void updateUI(ArrayList<QueryResults> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    /**
     * No bounds or null check; the position comes from the caller.
     */
    public QueryResults getItemAt(int position) {
        return results.get(position);
    }

    /**
     * Row callbacks. isUserTextAvailable and getUserText feed the extra user row in
     * SearchEditableAdapter, and the two select methods receive clicks.
     */
    public interface OnSearchInteractionListener {
        boolean isUserTextAvailable();
        CharSequence getUserText();
        void onApiItemSelected(int position);
        void onUserItemSelected(CharSequence text);
    }

    /**
     * Looks up the row's views once when the holder is created, and forwards clicks on the whole
     * row.
     */
    static class SmartResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected OnSearchInteractionListener listener;
        protected TextView title, sponsorName, metaText;
        protected ImageView image;

        public SmartResultViewHolder(View itemView, OnSearchInteractionListener listener) {
            super(itemView);
            this.listener = listener;

            this.title = (TextView) itemView.findViewById(R.id.title);
            this.sponsorName = (TextView) itemView.findViewById(R.id.sponsor_name);
            this.metaText = (TextView) itemView.findViewById(R.id.meta_data);
            this.image = (ImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Functions.logD(this, "onClick for api item");
            // The listener receives getAdapterPosition, which is RecyclerView.NO_POSITION (-1)
            // while the item's position is not known.
            listener.onApiItemSelected(getAdapterPosition());
        }
    }
}
