/*
 * Screen where the user types a query for a form field and picks a suggestion, which is returned
 * to the launching activity. Typed text goes from onTextChanged into a SearchFilter, which calls
 * back through the FilterCallBack methods on the main thread to show loading, results, failures or
 * the default list. Default suggestions passed in the launching intent are routed through the same
 * filter at startup and stay on screen until the user types. Picking an item either sets RESULT_OK
 * with the item, query key and child position and finishes, or opens a detail or ordering screen
 * whose OK result is forwarded in onActivityResult.
 */
package co.welraro.sdk.search;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.messaging.CarouselDetailActivity;
import co.welraro.sdk.messaging.MessagingActivity;
import co.welraro.sdk.messaging.ZomatoReceiver;
import co.welraro.sdk.restaurant.RestaurantDetailActivity;
import co.welraro.sdk.search.model.QueryResults;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.widget.DrawableClickableEditText;

import com.library.zomato.ordering.common.OrderSDK;

import java.util.ArrayList;

public class SearchSmartActivity extends WelraroActivity implements TextWatcher, ResultsAdapter.OnSearchInteractionListener, SearchFilter.FilterCallBack,
        DrawableClickableEditText.onDrawableClickListener {

    static final String SEARCH_BASE_URL = "search_base_url";
    static final String DEFAULT_DATA = "default_data";
    static final String OTHER_SEARCH_KEY = "other_search_key";
    static final String OTHER_SEARCH_VALUE = "other_search_value";
    static final String QUERY_HINT = "query_hint";
    static final String CHILD_POSITION = "child_position";
    private static final String IS_QUERY_SELECTABLE = "is_search_editable";
    private static final String BUSINESS_ID = "Business_Id";
    private static final String FORM_NAME = "form_name";
    private static final int REQUEST_CODE_RESTAURANT_DETAIL = 1;
    /**
     * Extra key on the cancel result; its value is shouldDeflateForm.
     */
    public static final String SHOULD_INFLATE = "should inflate form";

    private DrawableClickableEditText et_editText;
    private RecyclerView rv_resultList;
    private View view_loading;
    private View view_progressToRecyclerDivider;
    private ResultsAdapter resultsAdapter;
    private boolean isSearchEditable;
    private SearchFilter searchFilter;
    private String searchurl;
    private String queryHint;
    private String otherSearchKey;
    private String otherSearchVal;
    private int childPosition;
    private ArrayList<QueryResults> defaultResults;
    private View tv_defaultloadInfoText;
    private View view_defaultLoading;
    private String queryKey;
    private String formName;
    /**
     * Set to false once a carousel action opens another screen; onBackPressed reports it to the
     * caller under SHOULD_INFLATE.
     */
    private boolean shouldDeflateForm = true;

    /**
     * Every search setting travels as an intent extra that saveIntentVals reads back; the literal
     * "query_key" is the same key used on the result intents.
     */
    public static void launchForResult(AppCompatActivity activity, String searchUrl,
                                       String queryKey, final int requestCode,
                                       ArrayList<QueryResults> defaultResults,
                                       int childPos, String otherSearchVal,
                                       String otherSearchKey, String queryHint,
                                       boolean isSearchEditable, int businessId, String formName) {

        Intent intent = new Intent(activity, SearchSmartActivity.class);
        intent.putExtra(SEARCH_BASE_URL, searchUrl);
        intent.putExtra(QUERY_HINT, queryHint);
        intent.putExtra("query_key", queryKey);
        intent.putExtra(CHILD_POSITION, childPos);
        intent.putExtra(OTHER_SEARCH_VALUE, otherSearchVal);
        intent.putExtra(IS_QUERY_SELECTABLE, isSearchEditable);
        intent.putExtra(OTHER_SEARCH_KEY, otherSearchKey);
        intent.putExtra(BUSINESS_ID, businessId);
        intent.putExtra(FORM_NAME, formName);
        intent.putParcelableArrayListExtra(DEFAULT_DATA, defaultResults);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Only the search URL is set, so a new instance created by this intent gets false, 0 and null
     * from saveIntentVals for the missing extras.
     */
    public static void updateWithResult(AppCompatActivity activity, String searchUrl) {

        Intent intent = new Intent(activity, SearchSmartActivity.class);
        intent.putExtra(SEARCH_BASE_URL, searchUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_smart_search);

        // Must run before setListAndAdapter and the SearchFilter constructor, which read
        // isSearchEditable and searchurl.
        saveIntentVals();

        setListAndAdapter();

        searchFilter = new SearchFilter(this, searchurl);

        et_editText = (DrawableClickableEditText) findViewById(R.id.search);
        et_editText.registerForDrawableClick(this);
        et_editText.setDrawableEdittextTypeFace(getString(R.string.roboto_medium));
        et_editText.setHint(queryHint);
        et_editText.addTextChangedListener(this);

        view_loading = findViewById(R.id.loading_spinner);
        view_progressToRecyclerDivider = findViewById(R.id.progress_to_recycler_divider);

        tv_defaultloadInfoText = findViewById(R.id.default_fetch_text);
        view_defaultLoading = findViewById(R.id.default_loading_spinner);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<Parcelable> parcelableArrayList = getIntent().getParcelableArrayListExtra(DEFAULT_DATA);

        // Sends the intent's default list through the filter's worker thread, and it comes back
        // through postDefaultResults; a missing extra arrives as null and becomes an empty list.
        searchFilter.getDefaultResults(parcelableArrayList);
        Functions.setLightStatusBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void saveIntentVals() {
        isSearchEditable = getIntent().getBooleanExtra(IS_QUERY_SELECTABLE, false);
        searchurl = getIntent().getStringExtra(SEARCH_BASE_URL);
        otherSearchKey = getIntent().getStringExtra(OTHER_SEARCH_KEY);
        otherSearchVal = getIntent().getStringExtra(OTHER_SEARCH_VALUE);
        queryHint = getIntent().getStringExtra(QUERY_HINT);
        queryKey = getIntent().getStringExtra("query_key");
        childPosition = getIntent().getIntExtra(CHILD_POSITION, 0);
        formName = getIntent().getStringExtra(FORM_NAME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Functions.logD(this, intent.toString());
        super.onNewIntent(intent);
        // Looked up with the searchurl stored from the first intent; the new intent's extras are
        // not read.
        defaultResults = FormDefaultCache.getInstance().get(searchurl);
        hideDefaultLoading();
        // The failure toast appears when the box has text or when the cache holds no list or an
        // empty one.
        if (TextUtils.isEmpty(et_editText.getText()) && defaultResults != null && !defaultResults.isEmpty()) {
            showDefaultResults();
        } else {
            Functions.showShortToast(this, getString(R.string.fetch_suggestions_failure));
        }
    }

    private void setListAndAdapter() {
        rv_resultList = (RecyclerView) findViewById(R.id.searchResults);
        rv_resultList.setLayoutManager(new LinearLayoutManager(this));
        rv_resultList.setHasFixedSize(true);
        // showUserInput casts to SearchEditableAdapter, and that cast holds only because this
        // branch picks it when isSearchEditable is true.
        if (!isSearchEditable){
            resultsAdapter = new ResultsAdapter(this);
        } else {
            resultsAdapter = new SearchEditableAdapter(this);
        }
        rv_resultList.setAdapter(resultsAdapter);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit removes the default-loading placeholder, even while the default list is still
        // loading.
        hideDefaultLoading();
        searchFilter.filterResult(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // The up button behaves like back, so the cancel result with SHOULD_INFLATE is set.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onApiItemSelected(final int position) {
        // Ignores positions outside the adapter's current range, for example a tap that arrives
        // after the list changed.
        if (position < 0 || position >= resultsAdapter.getItemCount()) return;
        Functions.logD(this, "setting result for api item");
        QueryResults queryResults = resultsAdapter.getItemAt(position);

        // If the other field already holds this title, a toast is shown and the screen stays open.
        if (!TextUtils.isEmpty(otherSearchVal) && otherSearchVal.equals(queryResults.getTitle())) {
            Functions.showShortToast(this, getResources().getString(R.string.search_duplicate_message, queryHint, otherSearchKey));
        } else {
            String action = queryResults.getAction();
            // A null or empty action is handled like DEFAULT.
            if (TextUtils.isEmpty(action)) {
                setResultAndFinish(queryResults);
            } else {

                switch (action) {
                    case "FORM_AUTO_SENT":
                    case "DEFAULT":
                        setResultAndFinish(queryResults);
                        break;

                    case "CAROUSEL_URL":
                        String payloadAction = queryResults.getPayload().getUri();
                        String url = queryResults.getPayload().getUrl();
                        // A non-numeric payload id makes Integer.valueOf throw
                        // NumberFormatException.
                        int id = Integer.valueOf(queryResults.getPayload().getId());

                        // Set before the inner switch, so even an unmatched payload uri marks the
                        // form as not to be inflated.
                        shouldDeflateForm = false;

                        switch (payloadAction) {
                            case "CAROUSEL_DETAIL":
                                // With an empty url nothing opens for this tap.
                                if (!TextUtils.isEmpty(url)) {
                                    RestaurantDetailActivity.launch(this, REQUEST_CODE_RESTAURANT_DETAIL, url, id);
                                }
                                break;

                            case "ZOMATO_VIEW":
                                // Stores the chat message, sets the business id, passes
                                // coordinates only when a location is known, then starts ordering
                                // for the restaurant id.
                                ChatUtils.downloadChatMessageAndStore(url, id, null);
                                Location location = WelraroSingleton.INSTANCE.getUserLocation();
                                ZomatoReceiver.getInstance().setBusinessId(WelraroSingleton.INSTANCE.getBusinessId());
                                if (location != null) {
                                    OrderSDK.setCoordinates(location.getLatitude(), location.getLongitude());
                                }
                                OrderSDK.setUsername(User.getFirstName());
                                OrderSDK.setPhone(User.getUserPhone());
                                OrderSDK.startOnlineOrderingFromRestaurant(id, this);
                                break;

                            case "CAROUSEL_URL_DETAIL":
                                CarouselDetailActivity.launch(this, url, WelraroSingleton.INSTANCE.getBusinessId());
                                break;
                        }
                        break;
                }
            }
        }

        // This runs for every tap that passes the bounds check, including the duplicate-toast
        // case; an empty box counts as a tap on a default option.
        String searchType = et_editText.getText().toString().trim().isEmpty() ? "Default_Option" : "Search_Result";
        Analytics.Builder kpi = Analytics.log("Form_Search_Result_Tapped").isKpi();
        kpi.addPair("Form_Name", formName);
        kpi.addPair("Search_Result_Type", searchType);
        kpi.addPair("Field_Name", queryKey);
        kpi.addPair("Metadata", queryResults.getMeta());
        kpi.addPair("Caption", queryResults.getCaption());
        kpi.send();
    }

    /**
     * Returns the chosen item together with the field key and child position received at launch.
     */
    private void setResultAndFinish(QueryResults queryResults) {
        Intent result = new Intent();
        result.putExtra("query_result", queryResults);
        result.putExtra("query_key", queryKey);
        result.putExtra(CHILD_POSITION, childPosition);
        setResult(RESULT_OK, result);
        finishActivity();
    }


    /**
     * Trimmed, so text made only of spaces counts as no user text.
     */
    @Override
    public boolean isUserTextAvailable() {
        return !TextUtils.isEmpty(et_editText.getText().toString().trim());
    }

    @Override
    public CharSequence getUserText() {
        return et_editText.getText().toString().trim();
    }

    @Override
    public void onUserItemSelected(CharSequence query) {
        Functions.logD(this, "setting result for user item");
        Intent result = new Intent();
        // A fresh QueryResults with only its title set, so the meta and caption logged below come
        // from that fresh object.
        QueryResults queryResults = new QueryResults();
        queryResults.setTitle(query.toString());
        result.putExtra("query_result", queryResults);
        result.putExtra("query_key", queryKey);
        result.putExtra(CHILD_POSITION, childPosition);
        setResult(RESULT_OK, result);
        Analytics.Builder kpi = Analytics.log("Form_Search_Result_Tapped").isKpi();
        kpi.addPair("Form_Name", formName);
        kpi.addPair("Search_Result_Type", "Free_Form");
        kpi.addPair("Field_Name", queryKey);
        kpi.addPair("Metadata", queryResults.getMeta());
        kpi.addPair("Caption", queryResults.getCaption());
        kpi.send();

        finishActivity();
    }

    private void finishActivity() {
        // Hides the keyboard before finishing.
        Functions.hideKeyBoard(et_editText);
        finish();
    }

    @Override
    public void updateUI(ArrayList<QueryResults> data) {
        // Main-handler callbacks can arrive after finish has been called, so they are ignored
        // then.
        if ( !isFinishing() ) {
            hideLoading();
            resultsAdapter.updateUI(data);
            rv_resultList.setVisibility(View.VISIBLE);
            // In editable mode the free-text row is re-added after the data is set.
            if ( resultsAdapter instanceof SearchEditableAdapter ) {
                ((SearchEditableAdapter) resultsAdapter).addUserItem();
            }
        }
    }

    @Override
    public void noResultFound() {
        hideLoading();
        // In editable mode updateUI(null) leaves a list holding only the free-text row.
        if (isSearchEditable) {
            updateUI(null);
        } else {
            Functions.showShortToast(this, "Couldn't find matching results");
        }
    }

    private void hideLoading() {
        view_loading.setVisibility(View.GONE);
        view_progressToRecyclerDivider.setVisibility(View.GONE);
    }


    @Override
    public void showDefaultResults() {
        // defaultResults is null until postDefaultResults or onNewIntent sets it.
        updateUI(defaultResults);
    }

    @Override
    public void onFailure() {
        if ( !isFinishing() ) {
            hideLoading();
            if (isSearchEditable) {
                updateUI(null);
            } else {
                Functions.showShortToast(SearchSmartActivity.this, "Sorry, Please try again");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs whatever text is in the box each time the screen stops.
        AnalyticsUtils.logSearchActivitySmartForms(et_editText.getText().toString(), formName, queryKey);
    }


    @Override
    public void showLoading() {
        view_loading.setVisibility(View.VISIBLE);
        // The list stays hidden until updateUI makes it visible again.
        rv_resultList.setVisibility(View.GONE);
    }

    @Override
    public void postDefaultResults(final ArrayList<QueryResults> results) {
        this.defaultResults = results;
        if (!results.isEmpty()) {
            hideDefaultLoading();
            rv_resultList.setVisibility(View.VISIBLE);
            resultsAdapter.updateUI(defaultResults);
        }
        // After 300 ms the keyboard opens, but only if the default list was empty.
        et_editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (results.isEmpty()) {
                    Functions.showKeyBoard(et_editText);
                }
            }
        }, 300);
    }

    private void hideDefaultLoading() {
        view_defaultLoading.setVisibility(View.GONE);
        tv_defaultloadInfoText.setVisibility(View.GONE);
    }

    @Override
    public void removeCrossAndItem() {
        // Called for empty text: hides the clear icon and drops the free-text row.
        et_editText.hideDrawable();
        if ( resultsAdapter instanceof SearchEditableAdapter ) {
            ((SearchEditableAdapter) resultsAdapter).removeUserItem();
        }
    }

    @Override
    public void addItemAndShowCross() {
        et_editText.showDrawable();
        if ( resultsAdapter instanceof SearchEditableAdapter ) {
            ((SearchEditableAdapter) resultsAdapter).addUserItem();
        }
    }

    @Override
    public void showUserInput() {
        // Reached when a fetch runs past seven seconds; the list is emptied and shows only the
        // typed text as a selectable row.
        if (isSearchEditable && !isFinishing()) {
            resultsAdapter.updateUI(null);
            ((SearchEditableAdapter) resultsAdapter).addUserItem();
            rv_resultList.setVisibility(View.VISIBLE);
            view_progressToRecyclerDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRightDrawableClicked() {
        if (!TextUtils.isEmpty(et_editText.getText())) {
            AnalyticsUtils.logSearchActivitySmartForms(et_editText.getText().toString(), formName, queryKey);
            // setText(null) fires onTextChanged with empty text, which hides the cross and, after
            // a search, restores the default list.
            et_editText.setText(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK results from either detail screen are forwarded to the caller, and the carousel one
        // gets a request_code added; other results leave this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESTAURANT_DETAIL:
                    setResult(RESULT_OK, data);
                    finish();
                    break;

                case MessagingActivity.REQUEST_CAROUSEL_DETAIL:
                    data.putExtra("request_code", requestCode);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, telling the caller through SHOULD_INFLATE whether the form should
        // be inflated.
        Intent intent = new Intent();
        intent.putExtra(SHOULD_INFLATE, shouldDeflateForm);
        setResult(RESULT_CANCELED, intent);
        finishActivity();
    }
}
