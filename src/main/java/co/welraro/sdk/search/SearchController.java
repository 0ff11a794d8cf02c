/*
 * Runs a blocking search request against a given API base and sends the user id and the last known
 * location as strings. With no location, both coordinates stay 0, so "0.0" is sent for each. Any
 * failure reaches the caller as an exception.
 */
package co.welraro.sdk.search;

import android.location.Location;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.search.model.QueryResults;

public class SearchController {

    public static QueryResults.QueryResultsWrapper getSearchResults(String apiBase, String query) throws Exception {

        double lat = 0;
        double lon = 0;

        Location userLocation = WelraroSingleton.INSTANCE.getUserLocation();

        if (userLocation != null) {
            lat = userLocation.getLatitude();
            lon = userLocation.getLongitude();
        }

        // Builds a new adapter and service on each call, then returns the parsed wrapper directly.
        SearchService searchService = Constants.getRestAdapter(apiBase).create(SearchService.class);
        return searchService.getSearchResults(Preferences.getUserId(), query, String.valueOf(lat), String.valueOf(lon));
    }
}
