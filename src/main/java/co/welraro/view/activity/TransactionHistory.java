/*
 * Shows the user's transactions as a paged RecyclerView list, fed by a loader registered under id
 * 1. Each page the loader delivers arrives in onLoadFinished, which appends a non-empty page to
 * the adapter or switches it to an empty or error state. While the list scrolls, the scroll
 * listener asks the same loader whether more items exist and whether it is busy, and calls
 * forceLoad to fetch the next page. The loader therefore has to be registered in onCreate before
 * any scrolling happens. Tapping a row opens the detail screen for that transaction.
 */
package co.welraro.view.activity;

import ai.welraro.android.sdk.internal.WelraroOnScrollListener;
import ai.welraro.android.sdk.util.NetworkUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welraro.BaseToolbarActivity;
import co.welraro.R;
import co.welraro.loader.TransactionHistoryLoader;
import co.welraro.payment.BasePaginationAdapter;
import co.welraro.payment.BasePaginationAdapter.BasePaginationAdapterListener;
import co.welraro.payment.Transaction;
import co.welraro.util.AppUtils;
import co.welraro.util.StringUtils2;
import co.welraro.util.UiUtils;

import java.util.List;

public class TransactionHistory extends BaseToolbarActivity implements LoaderManager.LoaderCallbacks<List<Transaction>> {

    private TransactionAdapter adapter;
    /**
     * Maps the clicked adapter position back to its Transaction through the adapter, which is
     * assigned in onCreate before any row can exist.
     */
    private BasePaginationAdapterListener itemClickListener = new BasePaginationAdapterListener() {
        @Override
        public void onItemClicked(int position) {
            Transaction transaction = adapter.getItemAtPosition(position);
            TransactionDetailActivity.start(TransactionHistory.this, transaction);
        }
    };
    /**
     * All three callbacks look up loader id 1, the id passed to initLoader. If no loader is
     * registered, they answer "no more items" and "not loading", or do nothing.
     */
    private WelraroOnScrollListener scrollListener = new WelraroOnScrollListener() {

        @Override
        public boolean doesLoaderHasMoreItems() {
            boolean hasMoreItems = false;
            Loader loader = getSupportLoaderManager().getLoader(1);
            if (loader != null) {
                hasMoreItems = ((TransactionHistoryLoader) loader).isHasMoreItems();
            }
            // The answer is also pushed into the adapter, so every check keeps the adapter's view
            // of further pages in step with the loader.
            adapter.setHasMoreItems(hasMoreItems);
            return hasMoreItems;
        }

        @Override
        public boolean isLoaderLoading() {
            boolean isLoading = false;
            Loader loader = getSupportLoaderManager().getLoader(1);
            if (loader != null) {
                isLoading = ((TransactionHistoryLoader) loader).isLoading();
            }
            return isLoading;
        }

        @Override
        public void loadMoreResults() {
            Loader loader = getSupportLoaderManager().getLoader(1);
            if (loader != null) {
                // forceLoad starts a fresh fetch even though the loader already delivered data;
                // its result comes back through onLoadFinished and is appended to the rows already
                // shown.
                loader.forceLoad();
            }
        }
    };

    /**
     * Errors reuse the adapter's no-data state, with the message set first so that state can
     * display it.
     */
    private void showError(String errorText) {
        adapter.setErrorText(errorText);
        adapter.setNoDataFound();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_transaction_history);
        // The id must stay 1 to match the lookups in the scroll listener; onCreateLoader ignores
        // both the id and the null args.
        getSupportLoaderManager().initLoader(1, null, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransactionAdapter(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        Toolbar toolbarView = (Toolbar) findViewById(R.id.transaction_history_toolbar);
        if (toolbarView != null) {
            setSupportActionBar(toolbarView);
            toolbarView.setTitleTextColor(Color.WHITE);
            toolbarView.setTitle(R.string.transaction_main);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Loader<List<Transaction>> onCreateLoader(int id, Bundle args) {
        return new TransactionHistoryLoader(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-empty list is appended, so pages accumulate. An empty list marks "no data" only when
     * nothing is shown yet, so an empty final page keeps earlier rows. A null list counts as a
     * failure, and the message depends on whether the network is available at that moment.
     */
    @Override
    public void onLoadFinished(Loader<List<Transaction>> loader, List<Transaction> data) {
        if (data != null) {
            if (!data.isEmpty()) {
                adapter.addTransactionData(data);
            } else if (!adapter.hasData()) {
                adapter.setNoDataFound();
            }
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(getString(R.string.no_network_error));
        } else {
            showError(getString(R.string.failed_to_load_transactions));
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Transaction>> loader) {

    }

    /**
     * Only item rows get a custom holder; every other view type is built by the base pagination
     * adapter.
     */
    private class TransactionAdapter extends BasePaginationAdapter<Transaction, BasePaginationAdapterListener> {

        public TransactionAdapter(BasePaginationAdapterListener listener) {
            super(listener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction_history, parent, false);
                return new TransactionViewHolder(view, listener);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        private class TransactionViewHolder extends BasePaginationViewHolder {

            private TextView nameView;
            private TextView statusView;
            private TextView dateView;
            private TextView amountView;

            TransactionViewHolder(View itemView, final BasePaginationAdapterListener listener) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it reflects the row's
                        // current place in the adapter.
                        listener.onItemClicked(getAdapterPosition());
                    }
                });
                nameView = (TextView) itemView.findViewById(R.id.transaction_name);
                statusView = (TextView) itemView.findViewById(R.id.transaction_status_name);
                dateView = (TextView) itemView.findViewById(R.id.transaction_history_date);
                amountView = (TextView) itemView.findViewById(R.id.transaction_history_amt);
            }

            @Override
            public void update(Transaction data, boolean isSelected) {
                // matches needs the whole merchant string to fit the pattern, and these patterns
                // contain no special regex characters, so this is an exact comparison. The
                // merchant must be non-null.
                if (data.getMerchant().matches("oxigen_dth")) {
                    nameView.setText(R.string.dth_bill_payment);
                } else if (data.getMerchant().matches("oxigen_electricity")) {
                    nameView.setText(R.string.electricity_bill_payment);
                } else {
                    nameView.setText(data.getBusinessName());
                }
                AppUtils.applyTransactionStatus(statusView, data.getPurchaseStatus());
                // Both an integer and a decimal format resource are passed, and the helper picks
                // which to use for the amount.
                UiUtils.setNumberText(amountView, data.getAmount(), R.string.amount_positive_int, R.string.amount_positive_float);
                // The date is shown as day/month/two-digit year in a fixed time zone, whatever the
                // device's own zone is.
                dateView.setText(StringUtils2.formatDate(data.getCreatedAt(), "dd/MM/yy", "Asia/Kolkata"));
            }
        }
    }
}
