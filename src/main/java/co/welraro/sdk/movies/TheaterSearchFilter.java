/*
 * Runs a theater search through the presenter as an Android Filter. performFiltering asks the
 * presenter for the dates that match the query text, and publishResults hands that list back to
 * the presenter to display.
 */
package co.welraro.sdk.movies;

import android.widget.Filter;

import co.welraro.sdk.movies.model.MovieDetailsWrapper;

import java.util.ArrayList;

class TheaterSearchFilter extends Filter {

    private MovieDetailsPresenter movieDetailsPresenter;

    TheaterSearchFilter(MovieDetailsPresenter movieDetailsPresenter) {
        this.movieDetailsPresenter = movieDetailsPresenter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        // Filter runs this on a worker thread, so filterTheaters is called off the main thread.
        ArrayList<MovieDetailsWrapper.Date> dateArrayList = movieDetailsPresenter.filterTheaters(charSequence.toString());
        filterResults.count = dateArrayList.size();
        filterResults.values = dateArrayList;
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Runs on the main thread with the list from performFiltering; the unchecked cast holds
        // because performFiltering always stores an ArrayList of dates in values.
        ArrayList<MovieDetailsWrapper.Date> dateArrayList = (ArrayList<MovieDetailsWrapper.Date>) filterResults.values;
        movieDetailsPresenter.showDateWithFilteredVenues(dateArrayList);
    }
}
