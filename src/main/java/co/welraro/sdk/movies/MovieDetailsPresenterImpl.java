/*
 * Fetches a movie's showtimes and turns screen events into MovieView calls. getMovieData stores
 * the loaded Movie in a field, and onSlotSelected, logOnPageSelectedAnalytics and filterTheaters
 * all read that field, so they rely on a successful load having happened first. The trailer URL
 * from the launch payload is kept until a fetch brings a non-empty one. The lifecycle methods do
 * nothing.
 */
package co.welraro.sdk.movies;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.movies.model.MovieDetailsWrapper;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.DatetimeUtils;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.VideoUtils;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MovieDetailsPresenterImpl implements MovieDetailsPresenter {

    private final MovieDetailsPresenter.MovieView movieView;
    private MovieDetailsWrapper.Movie movie;
    /**
     * Starts as the payload's URL and is replaced only by a non-empty trailer URL from a fetch.
     */
    private String existingTrailerUrl;

    public MovieDetailsPresenterImpl(MovieView movieView, String existingTrailerUrl) {
        this.movieView = movieView;
        this.existingTrailerUrl = existingTrailerUrl;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    /**
     * The URL's query, parsed by Functions.getQueryMap, becomes the parameter map, and user_id,
     * lat and lng are added to it. The request then goes to the same URL with its query removed.
     */
    @Override
    public void getMovieData(String movieDetailsUrl) {
        movieView.showProgress();
        Uri movieDetailsUri = Uri.parse(movieDetailsUrl);
        Map<String, String> map = Functions.getQueryMap(movieDetailsUri);
        map.put("user_id", Preferences.getUserId());
        Location userLocation = WelraroSingleton.INSTANCE.getUserLocation();
        if (userLocation != null) {
            map.put("lat", Double.toString(userLocation.getLatitude()));
            map.put("lng", Double.toString(userLocation.getLongitude()));
        } else {
            map.put("lat", null);
            map.put("lng", null);
        }

        // The callback only reaches the view through MovieView methods; only a transport failure
        // offers the retry button.
        RetrofitUtils.getMovieDetails(Functions.getUrlWithoutQuery(movieDetailsUri), map, new Callback<MovieDetailsWrapper>() {
            @Override
            public void success(MovieDetailsWrapper moviesWrapper, Response response) {
                movieView.hideProgress();
                if (moviesWrapper != null) {
                    movie = moviesWrapper.getMovie();
                    if (movie != null) {
                        String trailerUrl = movie.getTrailerUrl();
                        if (!TextUtils.isEmpty(trailerUrl)) {
                            existingTrailerUrl = trailerUrl;
                        }
                        // Data is shown only when the movie has at least one date. A movie without
                        // dates shows the response's own error message, which the view replaces
                        // with generic text when it is empty.
                        boolean showError = true;
                        if (movie.getDates() != null && movie.getDates().size() > 0) {
                            movieView.showMovieData(movie);
                            showError = false;
                        }
                        if (showError) {
                            movieView.showError(moviesWrapper.getErrorMessage());
                        }
                    } else {
                        movieView.showError("No Data Available");
                    }
                } else {
                    movieView.showError(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                movieView.hideProgress();
                movieView.showError(null);
                movieView.showRetry();
            }
        });
    }

    @Override
    public void onSlotSelected(int datePosition, MovieDetailsWrapper.Venue venue, MovieDetailsWrapper.Session session) {

        MovieDetailsWrapper.Date selectedDate = movie.getDates().get(datePosition);

        Business business = WelraroSingleton.INSTANCE.getBusiness();
        StringBuilder sb = new StringBuilder();
        sb.append("I am interested in\r\n");
        sb.append("Movie Name: ").append(StringUtils.removeReservedChars(movie.getName())).append("\n");
        sb.append("Date: ").append(StringUtils.removeReservedChars(movie.getDates().get(datePosition).getDate())).append("\n");
        sb.append("Venue: ").append(StringUtils.removeReservedChars(venue.getName())).append("\n");
        sb.append("Time: ").append(StringUtils.removeReservedChars(session.getTime()));

        if (!TextUtils.isEmpty(session.getUrl())) {
            Chat chat = new Chat(ChatUtils.getNoteMessage(session.getUrl()), business, ChatTable.FROM_USER);
            ChatService.sendMessageWithoutStoring(chat, 21);
        }

        movieView.bookTicketsViaChat(sb.toString());
        // Keeps the number before the unit, e.g. "2.5 km" and "3km" give "2.5" and "3", which are
        // then parsed as a Float.
        String theatreDistance = venue.getDistance().split("\\skm|km")[0];
        // filterTheaters reuses the same Venue objects, so a venue picked from a filtered page is
        // found here at its index in the full list.
        int theaterPosition = selectedDate.getVenues().indexOf(venue);
        Analytics.log("Movie_Showtimes_Screen")
                .addPair("Action_Description", "Slot_Selection")
                .addPair("Slot_Time", DatetimeUtils.getTimeInFormats("hh:mm a", session.getTime(), "HHmm"))
                .addPair("Theatre_Name", venue.getName())
                .addPair("Date_Position", datePosition)
                .addPair("Date", selectedDate.getDate())
                .addPair("Theatre_Distance", Float.valueOf(theatreDistance))
                .addPair("Theatre_Position", theaterPosition)
                .isKpi().send();
    }

    /**
     * The trailer URL is routed three ways: if a YouTube id can be extracted, the id is sent with
     * the YouTube flag; otherwise a direct video URL is sent with the direct flag; any other URL
     * is sent with both flags false. An empty URL does nothing.
     */
    @Override
    public void onShowTrailerClicked() {
        if (!TextUtils.isEmpty(existingTrailerUrl)) {
            String formattedUrl = VideoUtils.getYoutubeVideoID(existingTrailerUrl);

            if (!TextUtils.isEmpty(formattedUrl)) {
                movieView.loadVideoPlayer(true, false, formattedUrl);
            } else if (VideoUtils.isVideoUrl(existingTrailerUrl)) {
                movieView.loadVideoPlayer(false, true, existingTrailerUrl);
            } else {
                movieView.loadVideoPlayer(false, false, existingTrailerUrl);
            }
        }
    }

    /**
     * The page position indexes the full date list, which matches the pager because filtering
     * keeps every date.
     */
    @Override
    public void logOnPageSelectedAnalytics(int position) {
        Analytics.log("Movie_Showtimes_Screen")
                .addPair("Action_Description", "Date_Change")
                .addPair("Date_Position", position)
                .addPair("Date", movie.getDates().get(position).getDate())
                .isKpi().send();
    }

    /**
     * Text that is empty or only whitespace returns the movie's own list. Other text is lowercased
     * but not trimmed and matched as a substring of each lowercased venue name, so " city" only
     * matches names containing " city". Every date gets a new entry even when no venue matches, so
     * the count and order of dates stay the same for the pager.
     */
    @Override
    public ArrayList<MovieDetailsWrapper.Date> filterTheaters(String searchText) {

        ArrayList<MovieDetailsWrapper.Date> dates = movie.getDates();

        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(searchText.trim())) {
            searchText = searchText.toLowerCase();
            ArrayList<MovieDetailsWrapper.Date> filteredDates = new ArrayList<>();
            for (MovieDetailsWrapper.Date date : dates) {
                MovieDetailsWrapper.Date newDate = new MovieDetailsWrapper.Date();
                newDate.setDate(date.getDate());
                ArrayList<MovieDetailsWrapper.Venue> venues = date.getVenues();
                ArrayList<MovieDetailsWrapper.Venue> filteredVenues = new ArrayList<>();
                for (MovieDetailsWrapper.Venue venue : venues) {
                    String name = venue.getName();
                    if (name.toLowerCase().contains(searchText)) {
                        filteredVenues.add(venue);
                    }
                }
                newDate.setVenues(filteredVenues);
                filteredDates.add(newDate);
            }

            dates = filteredDates;
        }
        return dates;
    }

    @Override
    public void showDateWithFilteredVenues(ArrayList<MovieDetailsWrapper.Date> filteredDates) {
        movieView.updateDatesWithFilteredVenues(filteredDates);
    }
}
