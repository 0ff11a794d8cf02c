/*
 * Shows the showtimes for one movie. It reads a MovieDetailsPayload from the launching intent,
 * builds a MovieDetailsPresenterImpl, asks it to fetch data, and then renders whatever the
 * presenter pushes back through the MovieView callbacks. Each date becomes a tab of a ViewPager
 * whose pages are SingleDateSlotsFragment instances. Text typed into the theater search box goes
 * to a TheaterSearchFilter built on the presenter, and filtered dates come back through
 * updateDatesWithFilteredVenues to refresh the existing pages. Picking a slot returns a chat
 * message to the caller and closes the screen, and tapping the thumbnail asks the presenter to
 * play the trailer.
 */
package co.welraro.sdk.movies;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.model.MovieDetailsPayload;
import co.welraro.sdk.movies.model.MovieDetailsWrapper;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.VideoUtils;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import java.util.ArrayList;

public class MovieDetailsActivity extends WelraroActivity implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener,
        MovieDetailsPresenter.MovieView {

    /**
     * Extra key under which bookTicketsViaChat returns the chat message in the RESULT_OK intent;
     * the activity that called launch reads the result with it.
     */
    public static final String MOVIE_MESSAGE = "movie_message";
    /**
     * Only launch writes this extra and only onCreate reads it.
     */
    private static final String MOVIE_PAYLOAD = "movie_payload";

    private ProgressBar pbMovieSlot;
    private ProgressBar imageProgress;
    private ImageView movieThumb;
    private TabLayout tabLayout;
    private ViewPager pager;
    private TextView errorText;
    private TextView tvMovieRating;
    private View playVideoButton;
    private AppBarLayout appBarLayout;
    private Button btnRetry;
    private TextView tvLoadingMessage;
    private EditText et_searchTheater;
    private TheaterSearchFilter theaterFilter;
    private MovieDetailsPresenter movieDetailsPresenter;
    /**
     * Kept so that the retry button can request the same URL again.
     */
    private String mMovieDetailsUrl;

    /**
     * Started for a result so that the caller receives the booking message when a slot is picked.
     */
    public static void launch(AppCompatActivity activity, MovieDetailsPayload payload, int requestCode) {
        Intent intent = new Intent(activity, MovieDetailsActivity.class);
        intent.putExtra(MOVIE_PAYLOAD, payload);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_movie_details);

        // Must run before the presenter is created, because getMovieData calls showProgress at
        // once and that touches the views bound here.
        initViews();

        Parcelable parcelableExtra = getIntent().getParcelableExtra(MOVIE_PAYLOAD);
        // If the extra is missing or is of another type, the screen finishes at once and none of
        // the fields below are set.
        if (parcelableExtra != null && parcelableExtra instanceof MovieDetailsPayload) {
            MovieDetailsPayload payload = (MovieDetailsPayload) parcelableExtra;
            mMovieDetailsUrl = payload.getUrl();
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The presenter starts with the payload's trailer URL, so a trailer can play even if
            // the fetch fails or returns none.
            movieDetailsPresenter = new MovieDetailsPresenterImpl(this, payload.getMovieTrailerUrl());
            // With an empty URL, no data is requested.
            if (!TextUtils.isEmpty(mMovieDetailsUrl)) {
                movieDetailsPresenter.getMovieData(mMovieDetailsUrl);
            }
            String movieName = payload.getMovieName();
            if (TextUtils.isEmpty(movieName)) {
                // The fallback is used both as the title and inside the search hint.
                movieName = "Movie";
            }

            getSupportActionBar().setTitle(movieName);
            movieThumb = (ImageView) findViewById(R.id.movie_thumbnail);
            et_searchTheater = (EditText) findViewById(R.id.et_theater_search);
            et_searchTheater.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
            // The hint is the movie_search_hint format string filled with the movie name.
            et_searchTheater.setHint(String.format(getString(R.string.movie_search_hint), movieName));
            et_searchTheater.addTextChangedListener(this);
            playVideoButton = findViewById(R.id.play_video);
            loadMovieImage(payload.getMovieImageUrl());
            // Shows the play button straight away when the payload already has a trailer URL;
            // showMovieData calls this again with the fetched URL.
            showPlayButtonAndEnableClick(payload.getMovieTrailerUrl());
        } else {
            finish();
        }
    }

    /**
     * The visibility check lets the method run repeatedly: once the button is shown, later calls
     * do nothing, and an empty URL never hides a button that is already visible.
     */
    private void showPlayButtonAndEnableClick(String movieTrailerUrl) {
        if (!TextUtils.isEmpty(movieTrailerUrl) && playVideoButton.getVisibility() != View.VISIBLE) {
            playVideoButton.setVisibility(View.VISIBLE);
            movieThumb.setOnClickListener(this);
        }
    }

    private void initViews() {
        pbMovieSlot = (ProgressBar) findViewById(R.id.slot_progress_view);
        tabLayout = (TabLayout) findViewById(R.id.date_tabs);
        pager = (ViewPager) findViewById(R.id.dates_view_pager);
        errorText = (TextView) findViewById(R.id.error_text);
        tvMovieRating = (TextView) findViewById(R.id.movie_rating);
        btnRetry = (Button) findViewById(R.id.retry);
        btnRetry.setOnClickListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.my_appbar_container);
        tvLoadingMessage = (TextView) findViewById(R.id.slot_progress_message);
        imageProgress = (ProgressBar) findViewById(R.id.image_progress_view);
    }

    /**
     * Hides the tabs, pager, retry button and error so a retry starts from a plain loading state;
     * hideProgress only removes the spinner and message, and leaves the rest to showMovieData or
     * showError.
     */
    @Override
    public void showProgress() {
        pbMovieSlot.setVisibility(View.VISIBLE);
        tvLoadingMessage.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        pbMovieSlot.setVisibility(View.GONE);
        tvLoadingMessage.setVisibility(View.GONE);
    }

    /**
     * An empty or null message, which the presenter sends on failures and empty responses, falls
     * back to the generic retry text.
     */
    @Override
    public void showError(String message) {
        if (!TextUtils.isEmpty(message)) {
            errorText.setText(message);
        } else {
            errorText.setText(R.string.generic_error_retry);
        }
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * With an empty URL no load starts, so the spinner is hidden at once. Otherwise every loader
     * callback except the start callback hides the spinner.
     */
    private void loadMovieImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageProgress.setVisibility(View.GONE);
        } else {
            Image.with(movieThumb).setImageLoadListener(new ImageLoadListener() {
                @Override
                public void imageLoaded(Bitmap bitmap) {
                    imageProgress.setVisibility(View.GONE);
                    movieThumb.setImageBitmap(bitmap);
                }

                @Override
                public void imageLoadingStarted() {
                    imageProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void imageLoadingError() {
                    imageProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadCancelled() {
                    imageProgress.setVisibility(View.GONE);
                }
            }).download(imageUrl);
        }
    }


    /**
     * The rating goes to the action bar subtitle as an emoji spannable sized to tvMovieRating's
     * line height. tvMovieRating's visibility only tracks whether a rating exists.
     */
    @Override
    public void showMovieData(MovieDetailsWrapper.Movie movie) {

        String rating = movie.getRating();
        if (!TextUtils.isEmpty(rating)) {
            SpannableStringBuilder spannableStringBuilder = EmojiLoader.createWelraroEmojiSpannable(this, rating, tvMovieRating.getLineHeight(), android.R.color.white);
            getSupportActionBar().setSubtitle(spannableStringBuilder);
            tvMovieRating.setVisibility(View.VISIBLE);
        } else {
            tvMovieRating.setVisibility(View.GONE);
        }

        ArrayList<MovieDetailsWrapper.Date> dates = movie.getDates();

        // Only a non-empty date list shows the pager, tabs and search box and creates
        // theaterFilter. Until then onTextChanged ignores input.
        if (dates != null && dates.size() > 0) {
            pager.setAdapter(new SlotsPagerAdapter(getSupportFragmentManager(), dates));
            pager.addOnPageChangeListener(this);
            tabLayout.setupWithViewPager(pager);
            pager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            et_searchTheater.setVisibility(View.VISIBLE);
            theaterFilter = new TheaterSearchFilter(movieDetailsPresenter);
        }
        // Picks up a trailer URL that arrived with the fetched data when the payload had none.
        showPlayButtonAndEnableClick(movie.getTrailerUrl());
    }

    @Override
    public void showToast(String message) {
        Functions.showShortToast(this, message);
    }

    /**
     * One SingleDateSlotsFragment per date, with the date string as its tab title.
     */
    private class SlotsPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<MovieDetailsWrapper.Date> dates;

        SlotsPagerAdapter(FragmentManager fm, ArrayList<MovieDetailsWrapper.Date> dates) {
            super(fm);
            this.dates = dates;
        }

        @Override
        public Fragment getItem(int position) {
            return SingleDateSlotsFragment.newInstance(dates.get(position), position);
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        /**
         * notifyDataSetChanged calls this for each live fragment. Rather than rebuild the pages,
         * it reads the index stored under the "date_position" argument, pushes that date's venues
         * from the current (possibly filtered) list into the fragment, and reports
         * POSITION_UNCHANGED so that the tabs and the selected page survive filtering. This
         * depends on the list having the same dates in the same order, which filterTheaters keeps.
         */
        @Override
        public int getItemPosition(Object object) {
            SingleDateSlotsFragment fragment = (SingleDateSlotsFragment) object;
            int datePosition = fragment.getArguments().getInt("date_position");
            ArrayList<MovieDetailsWrapper.Venue> venues = dates.get(datePosition).getVenues();
            fragment.updateVenues(venues);
            return POSITION_UNCHANGED;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dates.get(position).getDate();
        }

        /**
         * Swaps in the filtered or full list and triggers the getItemPosition refresh above.
         */
        void updateData(ArrayList<MovieDetailsWrapper.Date> dates) {
            this.dates = dates;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSlotSelected(int datePosition, MovieDetailsWrapper.Venue venue, MovieDetailsWrapper.Session selectedSession) {
        movieDetailsPresenter.onSlotSelected(datePosition, venue, selectedSession);
    }

    /**
     * An empty URL shows the trailer-not-available snackbar. If VideoUtils returns no intent, a
     * player-unavailable snackbar is shown. Otherwise the player starts and the play is logged.
     * imageProgress doubles as a loader while the player opens, and onPause hides it again.
     */
    @Override
    public void loadVideoPlayer(boolean isYoutubeVideo, boolean isDirectVideo, String formattedUrl) {
        if (!TextUtils.isEmpty(formattedUrl)) {
            Intent intent = VideoUtils.getVideoIntent(this, isYoutubeVideo, isDirectVideo, formattedUrl);
            if (intent != null) {
                imageProgress.setVisibility(View.VISIBLE);
                startActivity(intent);
                Analytics.log("Movie_Showtimes_Screen")
                        .addPair("Action_Description", "Trailer_Played")
                        .isKpi()
                        .send();
            } else {
                Snackbar.make(movieThumb, R.string.video_player_unavailable, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(movieThumb, R.string.trailer_not_available, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the booking message to the caller and closes this screen.
     */
    @Override
    public void bookTicketsViaChat(String message) {
        Intent data = new Intent();
        data.putExtra(MOVIE_MESSAGE, message);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showRetry() {
        btnRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // The thumbnail only gets this listener once a trailer URL is known.
        int id = v.getId();

        if (id == R.id.movie_thumbnail) {
            movieDetailsPresenter.onShowTrailerClicked();
        } else if (id == R.id.retry) {
            // With an empty URL, retry does nothing.
            if (!TextUtils.isEmpty(mMovieDetailsUrl)) {
                movieDetailsPresenter.getMovieData(mMovieDetailsUrl);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The toolbar's up button goes through the same back logic as the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The first back press clears a non-empty search, which resets the filter through
     * onTextChanged; a back press with an empty box closes the screen. The keyboard is hidden in
     * both cases.
     */
    @Override
    public void onBackPressed() {
        Functions.hideKeyBoard(et_searchTheater);
        if (!StringUtils.isEmpty(et_searchTheater.getText())) {
            et_searchTheater.setText(null);
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        /*
         * Hide the image loader that is shown while the video player is launched
         */
        imageProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        movieDetailsPresenter.logOnPageSelectedAnalytics(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Filters on every keystroke. Before data arrives, theaterFilter is null and input is ignored.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (theaterFilter != null) {
            theaterFilter.filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Expects the SlotsPagerAdapter that only showMovieData installs; before that, getAdapter
     * returns null.
     */
    @Override
    public void updateDatesWithFilteredVenues(ArrayList<MovieDetailsWrapper.Date> filteredDates) {
        ((SlotsPagerAdapter) pager.getAdapter()).updateData(filteredDates);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
