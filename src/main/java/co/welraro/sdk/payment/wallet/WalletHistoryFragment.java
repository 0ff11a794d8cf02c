/*
 * Shows the wallet transaction history as a paginated list fed by a loader. The scroll listener
 * asks the loader for further pages, and onLoadFinished appends each page to the adapter or
 * switches it to an empty or error state. Tapping a row toggles its expanded state, which reveals
 * the transaction id and, for eligible refund entries, a refund-to-source button. That button
 * shows a blocking progress dialog and calls the server. On success it lowers the local balance
 * and offers an alert whose button clears the list and restarts the loader from its first page.
 */
package co.welraro.sdk.payment.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.payment.WalletTransaction;
import co.welraro.sdk.model.response.WalletTransactionHistoryResponse;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.widget.BasePaginationAdapter;
import co.welraro.sdk.widget.image.Image;

import in.raveesh.customtype.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalletHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<WalletTransactionHistoryResponse> {

    /**
     * This single id ties together initLoader, the refresh after a refund, and every loader lookup
     * in the scroll listener.
     */
    private static final int WALLET_HISTORY_LOADER_ID = 1;

    public static Fragment createInstance() {
        return new WalletHistoryFragment();
    }

    FrameLayout fl_walletHistoryParent;
    RecyclerView rv_walletHistory;
    /**
     * Created in onAttach, so it exists before any view or refund call. The refund callbacks and
     * onDestroy are what dismiss it.
     */
    ProgressDialog dialog_Progress;

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while the refund call is in
     * flight. The refund callbacks dismiss it, or onDestroy when the screen goes first.
     */
    private void showProgressDialog(String message) {
        dialog_Progress.setMessage(message);
        dialog_Progress.setCancelable(false);
        dialog_Progress.setIndeterminate(true);
        dialog_Progress.show();
    }

    /**
     * Created in onCreateView, so the listener, the loader callbacks and the refund alert all
     * assume the view has been created.
     */
    WalletTransactionAdapter adapter;

    /**
     * Passed to the adapter, which forwards row taps and refund-button taps from its view holders
     * here.
     */
    private WalletTransactionAdapterListener adapterListener = new WalletTransactionAdapterListener() {
        @Override
        public void onItemClicked(final int position) {
            WalletTransaction transaction = adapter.getItemAtPosition(position);
            // The expansion is logged only when the row is about to open, because the selection
            // has not been toggled yet.
            if (!adapter.isSelected(position)) {
                AnalyticsUtils.logWalletHistoryEntryExpanded(transaction.getType());
            }

            adapter.toggleSelection(position);
            // The redraw of the toggled row and the scroll that brings it into view run 120 ms
            // after the tap, via the RecyclerView's message queue.
            rv_walletHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(position);
                    rv_walletHistory.smoothScrollToPosition(position);
                }
            }, 120);
        }

        @Override
        public void onRefundToSourceRequested(final WalletTransaction walletTransaction) {
            // The dialog is shown before the network call starts, so a second tap cannot reach the
            // button while this request is pending.
            showProgressDialog(getString(R.string.requesting_refund));
            requestRefundToSource(walletTransaction);
        }
    };

    /**
     * Asks the server to return the transaction's whole remaining amount to its source. Both
     * callbacks return early once the activity is gone or finishing, so no dialog or adapter is
     * touched after the screen closes.
     */
    private void requestRefundToSource(final WalletTransaction walletTransaction) {
        String orderRefNumber = walletTransaction.getOrderRefNumber();
        long walletRefNumber = walletTransaction.getWalletRefNumber();
        float amount = walletTransaction.getRemainingAmount();
        long uniqueId = walletTransaction.getUniqueId();

        RetrofitUtils.refundToBank(orderRefNumber, walletRefNumber, amount, uniqueId, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                FragmentActivity activity = getActivity();
                if ( activity == null || activity.isFinishing()) {
                    return;
                }

                if (baseApiResponse.isSuccess()) {
                    // Update wallet amount
                    WelraroSingleton.INSTANCE.substractWalletBalance(walletTransaction.getRemainingAmount());
                    RetrofitUtils.updateWalletBalance();

                    dialog_Progress.dismiss();
                    // Passing true means the history reloads once the user taps the alert's
                    // button, so the refunded entry shows its new state.
                    showAlertDialogWithGotItButton(
                            R.string.refund_successful,
                            R.string.refund_successful_message,
                            true
                    );

                    ((AddToWalletActivity) activity).notifyWalletAmountChanged();
                } else {
                    // The server answered but reported failure, and this is handled exactly like a
                    // network error.
                    onRefundToSourceFailed();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                FragmentActivity activity = getActivity();
                if ( activity == null || activity.isFinishing()) {
                    return;
                }

                onRefundToSourceFailed();
            }
        });
    }

    /**
     * This is the shared failure path: the progress dialog closes and an alert explains the
     * failure without reloading the list.
     */
    private void onRefundToSourceFailed() {
        dialog_Progress.dismiss();
        showAlertDialogWithGotItButton(R.string.refund_unsuccessful, R.string.refund_unsuccessful_message, false);
    }

    /**
     * When performRefresh is set, the button empties the adapter, including its cached expiry
     * gaps, and calls init on the existing loader to start again from the first page. The loader
     * lookup is skipped if the fragment is no longer added, because getLoaderManager needs an
     * attached fragment.
     */
    private void showAlertDialogWithGotItButton(int titleResourceId, int messageResourceId, final boolean performRefresh) {
        new AlertDialog.Builder(getContext())
            .setTitle(titleResourceId)
            .setMessage(messageResourceId)
            .setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (performRefresh) {
                        adapter.reset();
                        if(isAdded()) {
                            ((WalletHistoryLoader) getLoaderManager().<WalletTransactionHistoryResponse>getLoader(WALLET_HISTORY_LOADER_ID)).init();
                        }
                    }
                }
            })
            .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The dialog is built from the attach context so that it is ready before onCreateView and
        // any refund request.
        dialog_Progress = new ProgressDialog(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // A refund callback after this touches nothing, so the dialog is dismissed while its
        // window still exists.
        if (dialog_Progress.isShowing()) {
            dialog_Progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout is kept in a field so onLoadFinished can clear its background once the
        // first response arrives.
        fl_walletHistoryParent = (FrameLayout) inflater.inflate(R.layout.fragment_wallet_history, container, false);

        rv_walletHistory = (RecyclerView) fl_walletHistoryParent.findViewById(R.id.recyclerview);
        rv_walletHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new WalletTransactionAdapter(adapterListener);
        rv_walletHistory.setAdapter(adapter);
        // Scrolling drives pagination through the listener defined below.
        rv_walletHistory.addOnScrollListener(onScrollListener);

        return fl_walletHistoryParent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initLoader reuses a loader already registered under this id, for example after a
        // configuration change, and only otherwise calls onCreateLoader.
        getLoaderManager().initLoader(WALLET_HISTORY_LOADER_ID, null, this);
    }

    @Override
    public Loader<WalletTransactionHistoryResponse> onCreateLoader(int id, Bundle args) {
        return new WalletHistoryLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<WalletTransactionHistoryResponse> loader, WalletTransactionHistoryResponse walletTransactionHistoryResponse) {
        if(walletTransactionHistoryResponse != null) {
            if(!adapter.hasData()) {
                // The background is cleared on the first non-null response, when the adapter has
                // no data yet.
                fl_walletHistoryParent.setBackgroundColor(Color.TRANSPARENT);
            }
            
            List<WalletTransaction> transactions = walletTransactionHistoryResponse.getTransactions();
            if(transactions != null && !transactions.isEmpty()) {
                adapter.addTransactionData(transactions);
            } else if (!adapter.hasData()) {
                setErrorState(getString(R.string.no_transaction_found));
            }
        } else {
            if(!Functions.isNetworkAvailable(getActivity())) {
                setErrorState(getString(R.string.no_network_error));
            } else {
                setErrorState(getString(R.string.failed_to_load_transactions));
            }
        }
    }

    /**
     * Errors are shown inside the list through the adapter instead of through a separate view.
     */
    private void setErrorState(String errorText) {
        adapter.setErrorText(errorText);
        adapter.setNoDataFound();
    }

    @Override
    public void onLoaderReset(Loader<WalletTransactionHistoryResponse> loader) {

    }

    /**
     * These three hooks let the scroll listener request the next page, check whether a fetch is
     * already running, and learn whether more pages exist.
     */
    private WelraroOnScrollListener onScrollListener = new WelraroOnScrollListener() {
        @Override
        public void loadMoreResults() {
            Loader loader = getLoaderManager().getLoader(WALLET_HISTORY_LOADER_ID);
            if(loader != null) {
                // forceLoad fetches the next page. The loader keeps its own start index between
                // calls.
                loader.forceLoad();
            }
        }

        @Override
        public boolean isLoaderLoading() {
            Loader loader = getLoaderManager().getLoader(WALLET_HISTORY_LOADER_ID);
            return loader != null && ((WalletHistoryLoader)loader).isLoading();
        }

        @Override
        protected boolean doesLoaderHasMoreItems() {
            Loader loader = getLoaderManager().getLoader(WALLET_HISTORY_LOADER_ID);
            boolean loaderHasMoreItems = loader != null && ((WalletHistoryLoader)loader).isHasMoreItems();

            // As a side effect, the adapter is also told whether more pages exist each time the
            // listener checks.
            adapter.setHasMoreItems(loaderHasMoreItems);
            return loaderHasMoreItems;
        }
    };

    /**
     * Binds transactions to expandable rows on top of the pagination base adapter. Rows that are
     * not items are created by the base class.
     */
    private class WalletTransactionAdapter extends BasePaginationAdapter<WalletTransaction, WalletTransactionAdapterListener> {

        /**
         * Maps a transaction's unique id to its eligibility gap, or -1, so the gap is computed
         * once per load and stays the same while rows are rebound during scrolling.
         */
        Map<Long, Long> transactionIdToDateDiffMap = new HashMap<>();

        /**
         * Spacing values are resolved to pixels once, when the adapter is created.
         */
        int pixelsFor16dp = getResources().getDimensionPixelSize(R.dimen.dp16);
        int pixelsFor4dp = getResources().getDimensionPixelSize(R.dimen.dp4);

        WalletTransactionAdapter(WalletTransactionAdapterListener adapterListener) {
            super(adapterListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if(viewType == VIEW_TYPE_ITEM) {
                viewHolder = new ViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.list_item_single_wallet_transaction, parent, false),
                        listener);
            } else {
                viewHolder = super.onCreateViewHolder(parent, viewType);
            }

            return viewHolder;
        }

        @Override
        public void reset() {
            super.reset();
            // The cache is cleared together with the data so that a reload recomputes each
            // transaction's expiry.
            transactionIdToDateDiffMap.clear();
        }

        class ViewHolder extends BasePaginationViewHolder {

            RelativeLayout rl_layoutParent;

            private static final String APP_ID_WELRARO = "welraro";
            private static final String APP_ID_SMARTAPP = "smartapp";

            /**
             * These are compared with the transaction type to choose the category line and the
             * highlight text.
             */
            private static final String TRANSACTION_TYPE_REFUND = "Refund";
            private static final String TRANSACTION_TYPE_PROMO = "Promo";
            private static final String TRANSACTION_TYPE_ORDER = "Order";

            ImageView iv_merchantIcon;
            TextView tv_highlightText;
            TextView tv_description;
            TextView tv_category;
            TextView tv_date;
            TextView tv_amount;
            TextView tv_closingBalance;
            TextView tv_transactionId;

            FrameLayout fl_ctaParent;
            TextView tv_cta;

            ImageView iv_arrowDropDown;

            public ViewHolder(View itemView, final WalletTransactionAdapterListener listener) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, and NO_POSITION means the row is no
                        // longer bound to an adapter item.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onItemClicked(position);
                    }
                });

                rl_layoutParent = (RelativeLayout) itemView.findViewById(R.id.transaction_parent);

                iv_merchantIcon = (ImageView) itemView.findViewById(R.id.transaction_merchant_icon);
                tv_amount = (TextView) itemView.findViewById(R.id.transaction_amount);
                tv_description = (TextView) itemView.findViewById(R.id.transaction_description);
                tv_category = (TextView) itemView.findViewById(R.id.transaction_category);
                tv_date = (TextView) itemView.findViewById(R.id.transaction_date);
                tv_closingBalance = (TextView) itemView.findViewById(R.id.transaction_closing_balance);
                tv_transactionId = (TextView) itemView.findViewById(R.id.transaction_id);

                fl_ctaParent = (FrameLayout) itemView.findViewById(R.id.transaction_cta_parent);
                // Reads the transaction at the current adapter position, so the handler works even
                // though tv_cta is assigned just after it. The button is visible only on expanded,
                // refund-eligible rows.
                fl_ctaParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WalletTransaction transaction = data.get(getAdapterPosition());
                        AnalyticsUtils.logWalletHistoryCtaTapped(transaction.getType(), tv_cta.getText().toString());

                        listener.onRefundToSourceRequested(transaction);
                    }
                });
                tv_cta = (TextView) itemView.findViewById(R.id.transaction_cta);

                tv_highlightText = (TextView) itemView.findViewById(R.id.transaction_highlight_remark);
                iv_arrowDropDown = (ImageView) itemView.findViewById(R.id.transaction_expand);
            }

            @Override
            public void update(WalletTransaction object, boolean isSelected) {
                Context context = tv_description.getContext();

                String appId = object.getAppId();
                String iconUrl = object.getIconURL();

                // The "welraro" app id uses the bundled icon. "smartapp" loads its icon from the
                // URL when one is present. Anything else gets the placeholder.
                if (APP_ID_WELRARO.equals(appId)) {
                    iv_merchantIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.welraro_icon));
                } else if (APP_ID_SMARTAPP.equals(appId) && !StringUtils.isEmpty(iconUrl)) {
                    Image.with(iv_merchantIcon).get(iconUrl);
                } else {
                    iv_merchantIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.task_box_icon_placeholder));
                }

                tv_description.setText(object.getDescription());

                float amount = object.getAmount();
                // Credit records get the positive amount format, and every other record type gets
                // the negative one.
                if(WalletHelper.RECORD_TYPE_CREDIT.equals(object.getRecordType())) {
                    UIUtils.setAmount(tv_amount, amount, R.string.amount_positive_int, R.string.amount_positive_float);
                } else {
                    UIUtils.setAmount(tv_amount, amount, R.string.amount_negative_int, R.string.amount_negative_float);
                }

                // The transaction date must be in month/day/year form, or formatDate will throw.
                String formattedDate = WalletHelper.formatDate(object.getTransactionDate());
                tv_date.setText(formattedDate);

                float walletAmount = object.getWalletAmount();
                UIUtils.setAmount(tv_closingBalance, walletAmount, R.string.closing_balance_int, R.string.closing_balance_float);

                String orderDescription = object.getOrderDescription();
                // trim runs only for Order transactions, which therefore must carry a non-null
                // order description.
                if (TRANSACTION_TYPE_ORDER.equals(object.getType()) && !TextUtils.isEmpty(orderDescription.trim())) {
                    tv_category.setVisibility(View.VISIBLE);
                    tv_category.setText(getString(R.string.wallet_transaction_category, object.getOrderDescription()));
                } else {
                    tv_date.setText(formattedDate.trim());
                    tv_category.setVisibility(View.GONE);
                }

                long transactionId = object.getUniqueId();
                long timeDiff;
                // The cached gap is reused, so a row keeps its first computed expiry even if it is
                // rebound later.
                if(transactionIdToDateDiffMap.containsKey(transactionId)) {
                    timeDiff = transactionIdToDateDiffMap.get(transactionId);
                } else {
                    timeDiff = WalletHelper.getDaysDiffIfPromoOrRefundEligible(object);
                    transactionIdToDateDiffMap.put(transactionId, timeDiff);
                }

                boolean showCta = false;
                // Expiry text handling
                tv_highlightText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // A non-negative gap means an eligible credit with money left. Promo entries show
                // their expiry label, Refund entries show "refund available" with a bank icon and
                // enable the button, and other types show no highlight.
                if(timeDiff >= 0) {
                    String transactionType = object.getType();
                    if(TRANSACTION_TYPE_PROMO.equals(transactionType)) {
                        tv_highlightText.setVisibility(View.VISIBLE);
                        String expiryText = WalletHelper.getExpiryText(timeDiff, object);
                        tv_highlightText.setText(expiryText);
                    } else if (TRANSACTION_TYPE_REFUND.equals(transactionType)) {
                        tv_highlightText.setVisibility(View.VISIBLE);
                        tv_highlightText.setText(getString(R.string.refund_available));
                        Drawable bankImage = ContextCompat.getDrawable(getContext(), R.drawable.ic_bank_welraro_blue_12dp);
                        tv_highlightText.setCompoundDrawablesWithIntrinsicBounds(null, null, bankImage, null);
                        showCta = true;
                    } else {
                        tv_highlightText.setVisibility(View.GONE);
                    }
                } else {
                    tv_highlightText.setVisibility(View.GONE);
                }

                // The button is hidden by default and shown again below only when the row is
                // expanded and eligible.
                fl_ctaParent.setVisibility(View.GONE);

                iv_arrowDropDown.setSelected(isSelected);
                if(isSelected) {
                    rl_layoutParent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wallet_history_expanded_state_bg));

                    tv_transactionId.setVisibility(View.VISIBLE);
                    // The 16 dp bottom gap goes on the last visible line. Collapsed rows put it on
                    // the closing balance. Expanded rows without a button put it on the
                    // transaction id, and rows with a button get no extra gap because the button
                    // sits below.
                    tv_closingBalance.setPadding(0,0,0,0);

                    tv_transactionId.setText(getString(R.string.wallet_transaction_id, transactionId));
                    if(showCta) {
                        tv_transactionId.setPadding(0, pixelsFor4dp, 0, 0);
                        // The button label shows the remaining amount, which is the same amount
                        // the refund request sends.
                        UIUtils.setAmount(tv_cta, object.getRemainingAmount(), R.string.refund_to_source_int, R.string.refund_to_source_float);
                        fl_ctaParent.setVisibility(View.VISIBLE);
                    } else {
                        tv_transactionId.setPadding(0, pixelsFor4dp, 0, pixelsFor16dp);
                    }
                } else {
                    tv_closingBalance.setPadding(0,0,0,pixelsFor16dp);
                    rl_layoutParent.setBackgroundColor(Color.TRANSPARENT);

                    tv_transactionId.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds the refund-button callback to the base listener's row-click callback.
     */
    public interface WalletTransactionAdapterListener extends BasePaginationAdapter.BasePaginationAdapterListener {
        void onRefundToSourceRequested(WalletTransaction walletTransaction);
    }
}
