/*
 * Runs a RecyclerView list of items followed by one extra footer row that shows either a progress
 * bar or a status message. Callers append pages with addTransactionData, clear with reset, and set
 * hasMoreItems, errorText and setNoDataFound; the footer reads those fields each time it is bound.
 * Selection state comes from SelectableAdapter and is passed to each item holder. Item positions
 * are cast to BasePaginationViewHolder, which the base onCreateViewHolder never creates, so
 * subclasses override it for VIEW_TYPE_ITEM.
 */
package co.welraro.payment;

import ai.welraro.android.sdk.widget.WelraroTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import co.welraro.R;

import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class BasePaginationAdapter<ITEM, LISTENER extends BasePaginationAdapter.BasePaginationAdapterListener> extends SelectableAdapter<RecyclerView.ViewHolder> {

    protected static final int VIEW_TYPE_ITEM = 0;
    protected static final int VIEW_TYPE_LOADING = 1;
    protected LISTENER listener;
    protected List<ITEM> data;
    String errorText;
    boolean noDataFound;
    boolean hasMoreItems;
    /**
     * Footer index recorded at its last bind so setNoDataFound can refresh it; it stays 0 until
     * the footer has been bound once.
     */
    private int progressBarPosition;

    protected BasePaginationAdapter(LISTENER listener) {
        this.listener = listener;
        this.data = new ArrayList<>();
    }

    /**
     * Notifies only the inserted range: with 10 items, adding 5 reports positions 10 to 14, and
     * the footer moves from 10 to 15 without being rebound here.
     */
    public void addTransactionData(List<ITEM> data) {
        int oldDataPosition = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(oldDataPosition, data.size());
    }

    public ITEM getItemAtPosition(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still has a count of 1.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below data.size() are items; position data.size() is the footer.
        if (data.size() != 0 && position < data.size()) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_LOADING;
    }

    protected String getTextForNoDataFoundCase(Context context) {
        return context.getString(R.string.welraro_no_transaction_found);
    }

    protected String getTextForNoMoreDataCase(Context context) {
        return context.getString(R.string.welraro_no_more_transactions);
    }

    public boolean hasData() {
        // True when at least one item is present, because the count is always data.size() plus the
        // footer.
        return getItemCount() != 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, @SuppressLint("RecyclerView") int position) {
        // The footer always sits at index data.size().
        if (position == data.size()) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) baseViewHolder;
            progressViewHolder.updateState();
            progressBarPosition = position;
        } else {
            BasePaginationViewHolder viewHolder = (BasePaginationViewHolder) baseViewHolder;
            viewHolder.update(data.get(position), isSelected(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress, parent, false);
        return new ProgressViewHolder(itemView);
    }

    /**
     * Selection is cleared as well, since selected positions would otherwise point at rows that no
     * longer exist.
     */
    public void reset() {
        data.clear();
        clearSelection();
        notifyDataSetChanged();
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * Rebinds the footer at its last recorded position so it can switch from the spinner to a
     * message.
     */
    public void setNoDataFound() {
        noDataFound = true;
        notifyItemChanged(progressBarPosition);
    }

    @Keep
    public interface BasePaginationAdapterListener {
        void onItemClicked(int position);
    }

    @Keep
    public abstract class BasePaginationViewHolder extends RecyclerView.ViewHolder {
        protected BasePaginationViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void update(ITEM item, boolean isSelected);
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        WelraroTextView statusText;
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            statusText = (WelraroTextView) itemView.findViewById(R.id.progress_state);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        private void showTextOnly() {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }

        /**
         * Starts from the spinner and then picks one case in order: error text when noDataFound is
         * set and text exists, then the default no-data message when noDataFound is set and the
         * list is empty, then the spinner when the list is empty or more items are expected, else
         * the end-of-list message. For example, 20 items with hasMoreItems false shows the
         * end-of-list text.
         */
        void updateState() {
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            if (noDataFound && !TextUtils.isEmpty(errorText)) {
                statusText.setText(errorText);
                showTextOnly();
            } else if (noDataFound && data.size() == 0) {
                statusText.setText(getTextForNoDataFoundCase(statusText.getContext()));
                showTextOnly();
            } else if (data.size() == 0) {
                return;
            } else if (hasMoreItems) {
                return;
            } else {
                statusText.setText(getTextForNoMoreDataCase(statusText.getContext()));
                showTextOnly();
            }
        }
    }
}
