/*
 * Adds an optional trailing ask-assistant row to the search results that echoes the current query.
 * SearchActivity calls addAssistantItem and removeAssistantItem as the input changes.
 * assistantItemCount, which is 0 or 1, is added to the item count, and getItemViewType marks the
 * extra row so bindItem builds its styled text. getItem then wraps that text in a QueryResults
 * when the row is clicked.
 */
package ai.welraro.android.sdk.search;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import androidx.recyclerview.widget.RecyclerView;

class AssistantSearchAdapter extends SearchResultsAdapter {
    private int assistantItemCount = 0;
    private String assistantText;

    @Override
    public void bindItem(ResultViewHolder holder, int position) {
        SpannableString searchText = null;
        if (holder.getItemViewType() == 0) {
            // Customize the item for the assistant type.
            String askAssistant = holder.itemView.getContext().getString(R.string.ask_assistant);
            searchText = new SpannableString(askAssistant + " \"" + query + "\"");
            // The label is drawn at 12dp and the quoted query at 16dp. For example, with a
            // 10-character label the first span covers 0 to 10, the space at index 10 is skipped,
            // and the second span runs from 11 to the end.
            searchText.setSpan(new AbsoluteSizeSpan(12, true), 0, askAssistant.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchText.setSpan(new AbsoluteSizeSpan(16, true), askAssistant.length() + 1,
                    searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            assistantText = searchText.toString();
        }
        holder.bind(getItem(position), position, searchText);
    }

    @Override
    public QueryResults getItem(int position) {
        if (assistantItemCount == 1) {
            if (position == getItemCount() - 1) {
                // This is built from the text stored by the latest bind of the assistant row, so
                // it holds the label plus the quoted query, not the raw query.
                return new QueryResults(assistantText);
            }
            return results.get(position);
        }
        return results.get(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + assistantItemCount;
    }

    // The assistant item, when present, is always the last one and has view type 0.
    @Override
    public int getItemViewType(int position) {
        return assistantItemCount == 1 && position == getItemCount() - 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ResultViewHolder) holder, position);
    }

    void removeAssistantItem() {
        if (assistantItemCount == 1) {
            // Removal is notified while getItemCount still counts the row, so the index passed is
            // the row's own.
            notifyItemRemoved(getItemCount() - 1);
            assistantItemCount = 0;
        }
    }

    void addAssistantItem() {
        if (ValidationUtils.notNullNonEmpty(query)) {
            if (assistantItemCount == 0) {
                assistantItemCount = 1;
                // The count is raised first so that getItemCount() - 1 is the new row's index; an
                // existing row is instead rebound so it shows the changed query.
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }
}
