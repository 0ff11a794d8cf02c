/*
 * Contract between the movie details screen and its presenter. The presenter fetches and filters
 * showtimes and reacts to user actions. MovieView is the set of screen operations it drives to
 * show progress, errors, showtimes, the trailer player and the booking result.
 */
package co.welraro.sdk.movies;

import co.welraro.sdk.base.BasePresenterNew;
import co.welraro.sdk.base.BaseViewNew;
import co.welraro.sdk.movies.model.MovieDetailsWrapper;

import java.util.ArrayList;

public interface MovieDetailsPresenter extends BasePresenterNew {

    void getMovieData(String movieDetailsUrl);

    void onSlotSelected(int datePosition, MovieDetailsWrapper.Venue venue, MovieDetailsWrapper.Session selectedSession);

    void onShowTrailerClicked();

    void logOnPageSelectedAnalytics(int position);

    /**
     * Returns dates whose venue lists match the search text; showDateWithFilteredVenues then hands
     * such a list to the view.
     */
    ArrayList<MovieDetailsWrapper.Date> filterTheaters(String searchText);

    void showDateWithFilteredVenues(ArrayList<MovieDetailsWrapper.Date> filteredDates);

    interface MovieView extends BaseViewNew {

        void showMovieData(MovieDetailsWrapper.Movie movie);

        void showToast(String message);

        void onSlotSelected(int datePosition, MovieDetailsWrapper.Venue venue, MovieDetailsWrapper.Session selectedSession);

        void loadVideoPlayer(boolean isYoutubeVideo, boolean isDirectVideo, String formattedUrl);

        void bookTicketsViaChat(String message);

        void showRetry();

        void updateDatesWithFilteredVenues(ArrayList<MovieDetailsWrapper.Date> filteredDates);
    }
}
