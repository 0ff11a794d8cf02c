/*
 * Fetches search results for one url through Retrofit, sending the user's coordinates when known,
 * and keeps FormDefaultCache in step with the request. The url is marked in progress before the
 * call is issued. A usable response replaces that marker with the data, while a null wrapper, null
 * data, cancellation or a Retrofit failure removes it. Results and failures go to the callback,
 * and the url doubles as the tag that cancel matches.
 */
package co.welraro.sdk.widget.form.interactor;

import android.location.Location;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.base.AbstractInteractor;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.domain.Executor;
import co.welraro.sdk.domain.MainThread;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.retrofitServices.FormServices;
import co.welraro.sdk.search.FormDefaultCache;
import co.welraro.sdk.search.model.QueryResults;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetFormSearchDataImpl extends AbstractInteractor implements GetFormSearchData {

    private String url;
    private GetFormSearchData.Callback callback;

    public GetFormSearchDataImpl(Executor executor, MainThread mainThread, String url, GetFormSearchData.Callback callback) {
        super(executor, mainThread);
        this.url = url;
        this.mainThread = mainThread;
        this.callback = callback;
    }

    @Override
    public void run() {
        Location userLocation = WelraroSingleton.INSTANCE.getUserLocation();
        RestAdapter restAdapter = Constants.getRestAdapter(url);
        final FormDefaultCache formDefaultCache = FormDefaultCache.getInstance();

        // Retrofit calls these methods after the request completes, so run returns before any
        // result arrives.
        retrofit.Callback<QueryResults.QueryResultsWrapper> responseCallback = new retrofit.Callback<QueryResults.QueryResultsWrapper>() {
            @Override
            public void success(final QueryResults.QueryResultsWrapper searchApiResponse, Response response) {
                // isCanceled is read once here, so a cancel that arrives after this check still
                // lets the posted Runnable deliver its result.
                if (!isCanceled) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null response wrapper is handled as a failed fetch.
                            if (searchApiResponse != null) {
                                ArrayList<QueryResults> data = searchApiResponse.getData();

                                if (data != null) {
                                    callback.onDataSuccess(url, data);

                                    // The url is recorded as non-cacheable before the data is
                                    // stored, which leaves it to FormDefaultCache to act on that
                                    // mark.
                                    if (!searchApiResponse.isShouldCache()){
                                        FormDefaultCache.addNonCacheUrl(url);
                                    }
                                    formDefaultCache.put(url, data);
                                } else {
                                    formDefaultCache.remove(url);
                                    callback.onDataFetchFailed(url);
                                }
                            } else {
                                formDefaultCache.remove(url);
                                callback.onDataFetchFailed(url);
                            }

                        }
                    });
                    // onFinished runs as soon as the Runnable is posted, not after the Runnable
                    // has run on the main thread.
                    onFinished();
                } else {
                    // A canceled request reports nothing to the callback and only clears the
                    // in-progress marker.
                    formDefaultCache.remove(url);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any RetrofitError, whether from the network, an HTTP status or conversion,
                // clears the marker and reports the url as failed, with nothing cached.
                formDefaultCache.remove(url);
                callback.onDataFetchFailed(url);
            }
        };

        // Marks the url as in progress before the request is issued; success or failure later
        // replaces or removes this entry.
        formDefaultCache.put(url, FormDefaultCache.QUERY_IN_PROGRESS);
        // Without a known location, the request sends 0.0 for both latitude and longitude.
        if (userLocation != null) {
            double latitude = userLocation.getLatitude();
            double longitude = userLocation.getLongitude();

            restAdapter.create(FormServices.class)
                    .getSearchResult(API.AUTHORIZATION, Preferences.getUserId(), latitude, longitude, responseCallback);
        } else {
            restAdapter.create(FormServices.class)
                    .getSearchResult(API.AUTHORIZATION, Preferences.getUserId(), 0.0, 0.0, responseCallback);
        }
    }

    @Override
    public void cancel(Object tag, boolean mayInterruptIfRunning) {
        // Only a tag whose toString equals this url cancels, so one call can target a specific
        // request among several while other tags are ignored.
        if(url.equals(tag.toString())) {
            super.cancel();
        }
    }

}
