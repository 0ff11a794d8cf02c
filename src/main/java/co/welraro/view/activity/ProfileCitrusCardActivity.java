/*
 * Lists the user's saved cards and lets them retry a failed load or start adding a new card. It
 * serves as the SavedCardsView for a CitrusCardPresenter that is attached in onCreate and detached
 * in onDestroy. Each time the screen becomes visible, onStart resets the views and asks the
 * presenter for cards. The presenter answers through showCards, showError or showLoginError.
 */
package co.welraro.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import co.welraro.R;
import co.welraro.controller.CitrusCardPresenter;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.view.adapter.SavedCardsAdapter;
import co.welraro.view.contract.SavedCardsView;

import com.citrus.sdk.payment.CardOption;

import in.raveesh.customtype.TextView;

import java.util.List;

public class ProfileCitrusCardActivity extends WelraroActivity implements View.OnClickListener, SavedCardsView {

    private CitrusCardPresenter presenter;
    /**
     * Holds the last non-empty list passed to showCards. It stays null until one arrives, and a
     * null or empty result does not replace it.
     */
    public List<CardOption> cardOptions;
    private SavedCardsAdapter savedCardsAdapter;
    private RecyclerView savedCardsRecyclerView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ProfileCitrusCardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,this);

        // Attached before any fetch, because onStart, which runs after onCreate, calls fetchCards.
        presenter = new CitrusCardPresenter();
        presenter.attachView(this);

        setContentView(R.layout.activity_profile_citrus_card);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return  result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_btn:
                // Retry hides the error section and shows the progress bar before fetching again,
                // which matches the state initViews sets.
                findViewById(R.id.error_msg_section).setVisibility(View.GONE);
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                presenter.fetchCards(this);
                break;
            case R.id.fab:
                // If this screen is stopped while the add screen is open, onStart reloads the list
                // on return.
                AddCardActivity.start(ProfileCitrusCardActivity.this, "card", "");
                break;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCards(List<CardOption> cardOptions) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // A null or empty list shows the empty message, and the recycler view and divider stay
        // hidden as initViews left them.
        if (cardOptions == null || cardOptions.isEmpty()) {
            findViewById(R.id.empty_msg_tv).setVisibility(View.VISIBLE);
        } else {
            this.cardOptions = cardOptions;
            // A new adapter and layout manager are set on every non-empty result, replacing any
            // from an earlier load.
            savedCardsAdapter = new SavedCardsAdapter(this);
            savedCardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            savedCardsRecyclerView.setAdapter(savedCardsAdapter);
            findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
            savedCardsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.error_msg)).setText(getResources().getString(R.string.error_msg));
        findViewById(R.id.retry_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.error_msg_section).setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoginError() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.error_msg)).setText(getResources().getString(R.string.login_error_msg));
        // Unlike showError, this hides the retry button, so a login error offers no retry.
        findViewById(R.id.retry_btn).setVisibility(View.GONE);
        findViewById(R.id.error_msg_section).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initViews must run before fetchCards, because showCards uses the recycler view field
        // that initViews assigns.
        initViews();
        presenter.fetchCards(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    public void initViews() {
        savedCardsRecyclerView = (RecyclerView) findViewById(R.id.saved_card_recyc_view);
        savedCardsRecyclerView.setVisibility(View.GONE);
        findViewById(R.id.top_divider).setVisibility(View.GONE);
        findViewById(R.id.empty_msg_tv).setVisibility(View.GONE);
        findViewById(R.id.error_msg_section).setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.retry_btn).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_profile_citrus_card);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
