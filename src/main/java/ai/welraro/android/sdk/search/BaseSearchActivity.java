/*
 * onCreate inflates the layout and sets up the toolbar up button, the hint taken from the intent,
 * and a text watcher that forwards every change to onQueryChanged. It then finds the loading views
 * and the results list. A subclass installs its adapter through setResultsAdapter, which routes
 * row clicks to onResultSelected. When shouldReturnFromOnCreate stops onCreate early, no layout is
 * set and every view field stays null.
 */
package ai.welraro.android.sdk.search;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.SimpleTextWatcher;
import ai.welraro.android.sdk.widget.DrawableClickableEditText;
import ai.welraro.android.sdk.widget.WelraroTextView;
import ai.welraro.android.sdk.widget.TypefaceUtil;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Shared search screen: input box, loading views and the results list; subclasses handle queries and selections.
public abstract class BaseSearchActivity extends SdkBaseActivity implements DrawableClickableEditText.DrawableClickListener {
    protected DrawableClickableEditText searchInput;
    protected View progressDivider;
    protected View defaultLoadingSpinner;
    protected View loadingSpinner;
    protected SearchResultsAdapter adapter;
    protected RecyclerView resultsList;
    protected WelraroTextView defaultFetchText;
    /**
     * SearchActivity reads this for its duplicate-selection message; it is null when the intent
     * lacks the hint extra.
     */
    String hintText;

    /**
     * This needs onCreate to have run, because it sets the adapter on resultsList. The clicked
     * item comes through the view tag that the adapter's row listener sets just before calling
     * this listener.
     */
    protected void setResultsAdapter(SearchResultsAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueryResults result = (QueryResults) view.getTag();
                onResultSelected(result);
            }
        });
        resultsList.setAdapter(this.adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldReturnFromOnCreate()) {
            return;
        }
        setContentView(R.layout.welraro_activity_base_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        hintText = getIntent().getStringExtra("intent_extra_key_query_hint");
        searchInput = findViewById(R.id.search);
        searchInput.registerForDrawableClick(this);
        searchInput.setTypeface(TypefaceUtil.getTypeface(this, getString(R.string.welraro_font_medium)));
        searchInput.setHint(hintText);
        // The watcher also fires on programmatic changes such as clearing or restoring text, so
        // onQueryChanged can run before a subclass has set its adapter.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryChanged(s);
            }
        });
        loadingSpinner = findViewById(R.id.loading_spinner);
        progressDivider = findViewById(R.id.progress_to_recycler_divider);
        defaultLoadingSpinner = findViewById(R.id.default_loading_spinner);
        defaultFetchText = findViewById(R.id.default_fetch_text);
        // A missing network only triggers a warning; the screen is still built.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network_error, Toast.LENGTH_SHORT).show();
        }
        resultsList = findViewById(R.id.searchResults);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setHasFixedSize(true);
        UIUtils.setLightStatusBar(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so a subclass override of back also handles
        // this path.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void onResultSelected(QueryResults item);

    protected abstract void onQueryChanged(CharSequence query);
}
