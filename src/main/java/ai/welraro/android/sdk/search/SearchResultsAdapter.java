/*
 * Shows search results as rows inflated from list_item_search_result and binds each QueryResults
 * to its title, meta, caption and image views. A row click tags the clicked view with its current
 * item and calls the listener that BaseSearchActivity installs. query is stored for subclasses,
 * and bindItem and getItem are overridable so AssistantSearchAdapter can append its extra row.
 * Because holders are recycled, bind resets layout rules, visibility and image on every call.
 */
package ai.welraro.android.sdk.search;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter {
    /**
     * The list is null until setResults runs, and getItemCount treats null as empty.
     */
    protected ArrayList<QueryResults> results;
    /**
     * Stored trimmed; for example, "  pizza " becomes "pizza". The base class only stores it, and
     * AssistantSearchAdapter reads it.
     */
    protected String query;
    /**
     * While this is null, row clicks do nothing.
     */
    View.OnClickListener itemClickListener;

    /**
     * The type is ignored, so every view type uses the same row layout.
     */
    public ResultViewHolder createResultViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_result, parent, false);
        return new ResultViewHolder(view);
    }

    public QueryResults getItem(int position) {
        return results.get(position);
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ResultViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResultViewHolder(parent, viewType);
    }
    
    public void bindItem(ResultViewHolder holder, int position) {
        holder.bind(getItem(position), position, null);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setQuery(CharSequence query) {
        this.query = query.toString().trim();
    }

    void setResults(ArrayList<QueryResults> results) {
        // The given list is stored as is, and notifyDataSetChanged rebinds every visible row.
        this.results = results;
        notifyDataSetChanged();
    }

    protected class ResultViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected EmojiTextView metaDataView;
        protected EmojiTextView sponsorNameView;
        protected ImageView imageView;

        ResultViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            sponsorNameView = view.findViewById(R.id.sponsor_name);
            metaDataView = view.findViewById(R.id.meta_data);
            imageView = view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is read at click time, so the tag matches the row's current
                        // item even after inserts or removals.
                        view.setTag(getItem(getAdapterPosition()));
                        itemClickListener.onClick(view);
                    }
                }
            });
        }

        // A non-null assistantText shows only that text, centered, without meta, caption or image.
        public void bind(QueryResults item, int position, SpannableString assistantText) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // A recycled holder may still carry rules from a previous item; passing 0 removes each
            // rule before the branches below add the ones needed.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            params.addRule(RelativeLayout.LEFT_OF, 0);
            // The assistant row shows only its text, centred, and sets itemView visible.
            if (assistantText != null) {
                metaDataView.setVisibility(View.GONE);
                sponsorNameView.setVisibility(View.GONE);
                imageView.setImageDrawable(null);
                itemView.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                titleView.setLayoutParams(params);
                titleView.setText(assistantText);
            } else {
                titleView.setText(item.getTitle());
                boolean shouldShowMeta = !TextUtils.isEmpty(item.getMeta());
                if (shouldShowMeta) {
                    metaDataView.setVisibility(View.VISIBLE);
                    metaDataView.setText(item.getMeta());
                } else {
                    metaDataView.setVisibility(View.GONE);
                }
                // With a caption the title is aligned to the top; without one it is centred
                // vertically, and placed left of the meta view when meta is shown.
                if (!TextUtils.isEmpty(item.getCaption())) {
                    sponsorNameView.setVisibility(View.VISIBLE);
                    sponsorNameView.setText(item.getCaption());
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                } else {
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    if (shouldShowMeta) {
                        params.addRule(RelativeLayout.LEFT_OF, metaDataView.getId());
                    }
                    sponsorNameView.setVisibility(View.GONE);
                }
                // The image view is tagged with the position it was last loaded for.
                Integer imagePos = (Integer) imageView.getTag(R.id.image);
                if (!TextUtils.isEmpty(item.getImageUrl())) {
                    // The old image is cleared only when this view last loaded a different
                    // position, so rebinding the same position keeps its current picture while the
                    // new download runs.
                    if (imagePos == null || imagePos != position) {
                        imageView.setImageDrawable(null);
                    }
                    ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
                    requestBuilder.setTag(item.getImageUrl());
                    ImageLoader.downloadInto(imageView, requestBuilder.build());
                    imageView.setTag(R.id.image, position);
                } else {
                    // Without a url the image is cleared so that a recycled row does not keep
                    // another item's picture.
                    imageView.setImageDrawable(null);
                }
                // The params were changed in place, so they are set again for the new rules to
                // take effect.
                titleView.setLayoutParams(params);
            }
        }
    }
}
