/*
 * Picks a value for one form field by searching. start packs the field's url, key, position, hint
 * and default options into the intent, and onPostCreate reads them back. It installs a plain or
 * assistant adapter depending on searchEditable, creates a SearchFilter presenter for the url and
 * publishes the defaults. Typed text goes to the presenter, which answers through the
 * SearchCallback methods that toggle the spinners, the list and the assistant row. A selection is
 * returned to the caller, sent on to a detail screen whose result is relayed back, or refused as a
 * duplicate, and is then tracked as an analytics event.
 */
package ai.welraro.android.sdk.search;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.details.CarouselDetailActivity;
import ai.welraro.android.sdk.details.RestaurantDetailActivity;
import ai.welraro.android.sdk.form.FormCache;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.util.KeyboardUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseSearchActivity implements SearchFilter.SearchCallback {

    /**
     * Stays null until onPostCreate, so any text change before then is ignored by onQueryChanged.
     */
    private SearchFilter presenter;
    private String queryKey;
    /**
     * Echoed back in every returned result, together with queryKey, so the caller can tell which
     * field the value belongs to.
     */
    private int childPosition;
    Business business;
    private String otherSearchValue;
    private boolean searchEditable;
    private String otherSearchKey;
    private String formName;
    /**
     * The most recent default list, set by onResultsUpdated or by the cache broadcast;
     * onFilterCleared shows it again when the query is cleared.
     */
    ArrayList<QueryResults> results;
    // Picks up the default suggestions once they have been cached for the search url.
    private BroadcastReceiver resultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cached suggestions are shown only while the input is still empty and they are
            // non-empty; a failure toast appears only when they are missing or empty.
            String url = intent.getStringExtra("intent_extra_key_url");
            // The broadcast carries only the url, and the list itself is looked up in FormCache.
            results = FormCache.getCache().get(url);
            hideDefaultViews();
            if (results == null || results.isEmpty()) {
                Toast.makeText(context, getString(R.string.fetch_suggestions_failure), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(searchInput.getText())) {
                onFilterCleared();
            }
        }
    };

    /**
     * The extra keys written here must match the ones onPostCreate and returnResult read; the
     * caller receives the outcome in onActivityResult under requestCode.
     */
    public static void start(@NonNull AppCompatActivity activity, @NonNull String url,
                             final String queryKey, final int requestCode,
                             final ArrayList<QueryResults> defaultData,
                             int childPosition, final String otherSearchValue,
                             final String otherSearchKey, final String queryHint,
                             boolean searchEditable, Business business, String formName) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("intent_extra_key_url", url);
        intent.putExtra("intent_extra_key_query_hint", queryHint);
        intent.putExtra("intent_extra_query_key", queryKey);
        intent.putExtra("child_position", childPosition);
        intent.putExtra("other_search_value", otherSearchValue);
        intent.putExtra("is_search_editable", searchEditable);
        intent.putExtra("other_search_key", otherSearchKey);
        intent.putExtra("intent_extra_key_business", business);
        intent.putExtra("form_name", formName);
        intent.putParcelableArrayListExtra("default_data", defaultData);
        activity.startActivityForResult(intent, requestCode);
    }

    private void closeSearch() {
        // The keyboard is hidden before finish while the input view is still attached.
        KeyboardUtils.hideKeyboard(searchInput);
        finish();
    }

    private void hideLoadingViews() {
        loadingSpinner.setVisibility(View.GONE);
        progressDivider.setVisibility(View.GONE);
    }

    /**
     * Every successful pick goes back under intent_extra_query_result together with the field key
     * and child position.
     */
    void returnResult(QueryResults result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("intent_extra_query_result", result);
        resultIntent.putExtra("intent_extra_query_key", queryKey);
        resultIntent.putExtra("child_position", childPosition);
        setResult(RESULT_OK, resultIntent);
        closeSearch();
    }

    @Override
    public void onError() {
        showMessage(getString(R.string.please_try_again));
    }

    void hideDefaultViews() {
        this.defaultLoadingSpinner.setVisibility(View.GONE);
        this.defaultFetchText.setVisibility(View.GONE);
    }

    @Override
    public void onInputChanged() {
        searchInput.showDrawable();
        if (adapter instanceof AssistantSearchAdapter) {
            ((AssistantSearchAdapter) adapter).addAssistantItem();
        }
    }

    @Override
    public void onInputEmpty() {
        searchInput.hideDrawable();
        if (adapter instanceof AssistantSearchAdapter) {
            ((AssistantSearchAdapter) adapter).removeAssistantItem();
        }
    }

    @Override
    public void onSearchScheduled() {
        loadingSpinner.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
    }

    @Override
    public void onTimeout() {
        // Only editable searches react to a timeout: they show an empty list with the assistant
        // row so the typed text can still be submitted. searchEditable means onPostCreate
        // installed an AssistantSearchAdapter, which is why the cast matches.
        if (searchEditable && !isFinishing()) {
            adapter.setResults((ArrayList<QueryResults>) null);
            ((AssistantSearchAdapter) adapter).addAssistantItem();
            resultsList.setVisibility(View.VISIBLE);
            progressDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDrawableClicked() {
        if (!TextUtils.isEmpty(searchInput.getText())) {
            // Clearing the text fires the watcher, which sends the now empty query through
            // onQueryChanged.
            searchInput.setText(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from detail screens launched below are passed straight to this activity's caller
        // and the search closes; code 114 also gets its value added as request_code. Other codes
        // and non-OK results leave the search open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 114) {
                data.putExtra("request_code", requestCode);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Even a cancel carries intent_extra_should_inflate_form set to true for the caller.
        resultIntent.putExtra("intent_extra_should_inflate_form", true);
        setResult(RESULT_CANCELED, resultIntent);
        closeSearch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause, so a cache broadcast sent
        // while paused is missed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultsReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        // Reading the extras here rather than in onCreate means this work happens after
        // BaseSearchActivity has built the views.
        business = intent.getParcelableExtra("intent_extra_key_business");
        searchEditable = intent.getBooleanExtra("is_search_editable", false);
        String url = intent.getStringExtra("intent_extra_key_url");
        otherSearchKey = intent.getStringExtra("other_search_key");
        otherSearchValue = intent.getStringExtra("other_search_value");
        queryKey = intent.getStringExtra("intent_extra_query_key");
        childPosition = intent.getIntExtra("child_position", 0);
        formName = intent.getStringExtra("form_name");

        // Only editable searches get the assistant row.
        if (!searchEditable) {
            setResultsAdapter(new SearchResultsAdapter());
        } else {
            setResultsAdapter(new AssistantSearchAdapter());
        }
        // The presenter is created after the adapter because its callbacks update the adapter.
        presenter = new SearchFilter(this, url);
        ArrayList<Parcelable> defaultData = intent.getParcelableArrayListExtra("default_data");
        presenter.publishResults(defaultData);
        // Text already present, such as restored input, reached onQueryChanged while presenter was
        // still null and was dropped, so it is replayed here.
        if (!TextUtils.isEmpty(searchInput.getText())) {
            onQueryChanged(searchInput.getText());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(resultsReceiver, new IntentFilter("intent_filter_search_data_available"));
    }

    public void returnFreeForm(CharSequence query) {
        Intent data = new Intent();
        // The typed text itself becomes the result, tracked as Free_Form.
        QueryResults result = new QueryResults(query.toString());
        data.putExtra("intent_extra_query_result", result);
        data.putExtra("intent_extra_query_key", queryKey);
        data.putExtra("child_position", childPosition);
        setResult(RESULT_OK, data);
        trackSearchResult("Free_Form", result.getMeta(), result.getCaption());
        closeSearch();
    }

    @Override
    protected void onResultSelected(final QueryResults item) {
        // Clicks on the assistant row, recognised by the label inside the title, return the
        // trimmed typed text as a free-form answer. The early return avoids a second tracking
        // event.
        if (item.getTitle().contains(getString(R.string.ask_assistant))) {
            returnFreeForm(searchInput.getText().toString().trim());
            return;
        } else if (!TextUtils.isEmpty(otherSearchValue) && otherSearchValue.equals(item.getTitle())) {
            Toast.makeText(this, getResources().getString(R.string.search_duplicate_message, hintText, otherSearchKey),
                    Toast.LENGTH_SHORT).show();
        } else {
            String action = item.getAction();
            // Items without an action are returned as they are.
            if (TextUtils.isEmpty(action)) {
                returnResult(item);
            } else {
                // Actions other than those listed do nothing, but the pick is still tracked below.
                String url = item.getPayload().getUrl();
                switch (action) {
                    case "CAROUSEL_URL":
                        String type = item.getPayload().getUri();
                        // The payload id must be a decimal integer string, otherwise
                        // Integer.valueOf throws NumberFormatException.
                        int id = Integer.valueOf(item.getPayload().getId());
                        switch (type) {
                            case "CAROUSEL_DETAIL":
                                // The restaurant detail screen opens only when there is a url; its
                                // result comes back through onActivityResult.
                                if (!TextUtils.isEmpty(url)) {
                                    RestaurantDetailActivity.startWithUrl(this, 1,
                                            url, id, business.getId());
                                }
                                break;
                            case "CAROUSEL_URL_DETAIL":
                                CarouselDetailActivity.startWithUrl(this, url, business);
                                break;
                        }
                        break;
                    case "DEFAULT":
                    case "FORM_AUTO_SENT":
                        returnResult(item);
                        break;
                }
            }
        }
        // Tracked for every other selection, including refused duplicates. The type depends on whether
        // the input was empty.
        trackSearchResult(searchInput.getText().toString().trim().isEmpty() ?
                "Default_Option" : "Search_Result", item.getMeta(), item.getCaption());
    }

    @Override
    public void onResultsReceived(ArrayList<QueryResults> results) {
        // Callbacks arriving after the activity started finishing are ignored.
        if (!this.isFinishing()) {
            hideLoadingViews();
            adapter.setResults(results);
            resultsList.setVisibility(View.VISIBLE);
            if (adapter instanceof AssistantSearchAdapter) {
                ((AssistantSearchAdapter) adapter).addAssistantItem();
            }
        }
    }

    @Override
    public void onFilterCleared() {
        // Shows the stored default list again instead of asking the presenter.
        onResultsReceived(results);
    }

    @Override
    protected void onQueryChanged(CharSequence query) {
        // Guards against text changes that arrive before onPostCreate has created the adapter and
        // presenter.
        if (adapter == null || presenter == null) {
            return;
        }
        hideDefaultViews();
        adapter.setQuery(query);
        presenter.onQueryChanged(query);
    }

    /**
     * Sends one Form_Search_Result_Tapped event with the form name, the field key, the result type
     * and the item's meta and caption.
     */
    void trackSearchResult(String searchResultType, String meta, String caption) {
        Map<String, Object> map = new HashMap<>();
        map.put("Form_Name", formName);
        map.put("Field_Name", queryKey);
        map.put("Search_Result_Type", searchResultType);
        map.put("Metadata", meta);
        map.put("Caption", caption);
        AnalyticsManager.sendEvent("Form_Search_Result_Tapped", map);
    }

    @Override
    public void onEmptyResults() {
        showMessage(getString(R.string.welraro_search_no_result));
    }

    // Editable searches fall back to the assistant item instead of showing the message.
    private void showMessage(String message) {
        if (!this.isFinishing()) {
            hideLoadingViews();
            if (searchEditable) {
                // Editable searches show an empty list plus the assistant row instead of the
                // message.
                onResultsReceived((ArrayList<QueryResults>) null);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResultsUpdated(final ArrayList<QueryResults> results) {
        this.results = results;
        // An empty default list leaves the list hidden.
        if (!results.isEmpty()) {
            hideDefaultViews();
            resultsList.setVisibility(View.VISIBLE);
            adapter.setResults(this.results);
        }
        // 300 ms later, the keyboard is shown only if there are no default options to choose from.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (results.isEmpty()) {
                    UIUtils.showKeyboard(searchInput);
                }
            }
        }, 300);
    }
}
