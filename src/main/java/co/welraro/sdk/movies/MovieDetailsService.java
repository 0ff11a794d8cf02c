/*
 * Retrofit interface that performs an asynchronous GET on the endpoint root with the given query
 * map.
 */
package co.welraro.sdk.movies;

import co.welraro.sdk.movies.model.MovieDetailsWrapper;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface MovieDetailsService {
    @GET("/")
    void getMovieDetails(@QueryMap Map<String, String> params, Callback<MovieDetailsWrapper> cb);
}
