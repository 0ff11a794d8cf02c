/*
 * Base RecyclerView adapter for a paged list that always ends in one footer row showing a spinner
 * or a status message. Pages are appended through addTransactionData. The caller drives the footer
 * with setHasMoreItems, setNoDataFound and setErrorText, and the footer picks its text from these
 * flags when it is bound. Item rows are bound through BasePaginationViewHolder.update with the
 * item and its selection state from SelectableAdapter. reset clears both the data and the
 * selection.
 */
package co.welraro.sdk.widget;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.welraro.payment.SelectableAdapter;
import co.welraro.sdk.R;

import in.raveesh.customtype.TextView;

import java.util.ArrayList;
import java.util.List;

public class BasePaginationAdapter<ITEM, LISTENER extends BasePaginationAdapter.BasePaginationAdapterListener>
        extends SelectableAdapter<RecyclerView.ViewHolder> {

    protected final static int VIEW_TYPE_ITEM = 0;
    protected final static int VIEW_TYPE_LOADING = 1;

    protected List<ITEM> data;
    protected LISTENER listener;

    /**
     * Footer state, read by ProgressViewHolder.update when the footer is bound.
     */
    boolean noDataFound;
    boolean hasMoreItems;
    String errorText;

    public BasePaginationAdapter(LISTENER listener) {
        this.listener = listener;
        data = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One row more than the data, for the footer, so an empty list still has a count of 1.
        return data.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the footer layout here; onBindViewHolder casts each position below
        // data.size() to BasePaginationViewHolder, so item rows need holders of that type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == data.size())
            ((ProgressViewHolder) holder).update();
        else
            ((BasePaginationViewHolder) holder).update(data.get(position), isSelected(position));
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0–2 are items and 3 is loading; with none, the only row,
        // position 0, is loading.
        return data.size() == 0 || position >= data.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public ITEM getItemAtPosition(int position) {
        return data.get(position);
    }

    public void setErrorText(String text) {
        errorText = text;
    }

    public void setNoDataFound() {
        noDataFound = true;
        // Row 0 is the footer when the list is empty, which is the case this refreshes.
        notifyItemChanged(0);
    }

    public boolean hasData() {
        // Compares against 1, the footer alone, so this is true once any item is present.
        return getItemCount() != 1;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        // No notify here; the footer shows the new state on its next bind.
        this.hasMoreItems = hasMoreItems;
    }

    public void addTransactionData(List<ITEM> newData) {
        int currentSize = data.size();
        data.addAll(newData);
        // With 10 items and 5 new, rows 10–14 are reported inserted, and the footer moves to row
        // 15.
        notifyItemRangeInserted(currentSize, newData.size());
    }

    public abstract class BasePaginationViewHolder extends RecyclerView.ViewHolder{

        public BasePaginationViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void update(ITEM item, boolean isSelected);
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        TextView tv_progressState;
        ProgressBar pb_progress;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            tv_progressState = (TextView) itemView.findViewById(R.id.progress_state);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        public void update() {
            pb_progress.setVisibility(View.VISIBLE);
            // Checks run in order: an error text wins, then the empty-list message, then
            // end-of-list. If none applies, the spinner stays.
            if (noDataFound && !TextUtils.isEmpty(errorText)) {
                tv_progressState.setText(errorText);
                hideProgressShowText();
            } else if (noDataFound && data.size() == 0) {
                tv_progressState.setText(tv_progressState.getContext().getString(R.string.no_transaction_found));
                hideProgressShowText();
            } else if (data.size() != 0 && !hasMoreItems) {
                tv_progressState.setText(tv_progressState.getContext().getString(R.string.no_more_transactions));
                hideProgressShowText();
            }
        }

        private void hideProgressShowText() {
            pb_progress.setVisibility(View.GONE);
            tv_progressState.setVisibility(View.VISIBLE);
        }
    }

    public interface BasePaginationAdapterListener {
        void onItemClicked(int clickedItemPosition);
    }

    public void reset() {
        data.clear();
        clearSelection();
        notifyDataSetChanged();
    }
}
