package co.welraro.sdk.common;

import android.content.Context;

import co.welraro.sdk.Welraro;
import co.welraro.sdk.arch.AutoMessage;
import co.welraro.sdk.common.listener.LifecycleCallback;
import co.welraro.sdk.extensible.ServiceStatusCallback;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Shared state of the SDK: the current screen's context, the host's callbacks, fixed values, and
 * the factory for REST adapters.
 */
public class Constants {

    public static final LatLng SOUTHWEST_INDIA_BOUND = new LatLng(6.4627, 68.1097);
    public static final LatLng NORTHEAST_INDIA_BOUND = new LatLng(35.5133, 97.3953);

    /** Markers sent to the business after a location share; the same keys name the automated replies. */
    public static final String LOCATION_ACTION_SUCCESS = AutoMessage.LOCATION_ACCESS_SUCCESS;
    public static final String LOCATION_ACTION_NOT_FOUND = AutoMessage.LOCATION_ACTION_NOT_FOUND;
    public static final String LOCATION_ACTION_DENIED = AutoMessage.LOCATION_ACTION_NOT_ALLOW;

    private static final int DEFAULT_TIMEOUT_SECONDS = 30;
    private static final int DEFAULT_RETRIES = 0;

    public static LifecycleCallback LIFECYCLE_CALLBACK;
    public static ServiceStatusCallback serviceStatusCallback;

    private static Context sContext;

    /**
     * The context of the screen shown last, or the application context before any screen set one.
     */
    public static Context getContext() {
        return sContext != null ? sContext : Welraro.getApplicationContext();
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static RestAdapter getRestAdapter(String apiBase) {
        return getRestAdapter(apiBase, DEFAULT_TIMEOUT_SECONDS, DEFAULT_RETRIES, new Gson());
    }

    public static RestAdapter getRestAdapter(String apiBase, Gson gson) {
        return getRestAdapter(apiBase, DEFAULT_TIMEOUT_SECONDS, DEFAULT_RETRIES, gson);
    }

    /**
     * @param timeoutSeconds connect and read timeout
     * @param retries        how many more times a request that failed with an IOException is sent
     */
    public static RestAdapter getRestAdapter(String apiBase, int timeoutSeconds, int retries) {
        return getRestAdapter(apiBase, timeoutSeconds, retries, new Gson());
    }

    private static RestAdapter getRestAdapter(String apiBase, int timeoutSeconds, final int retries, Gson gson) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        client.setReadTimeout(timeoutSeconds, TimeUnit.SECONDS);
        if (retries > 0) {
            client.interceptors().add(new Interceptor() {
                @Override
                public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    IOException lastError = null;
                    for (int attempt = 0; attempt <= retries; attempt++) {
                        try {
                            return chain.proceed(request);
                        } catch (IOException e) {
                            lastError = e;
                        }
                    }
                    throw lastError;
                }
            });
        }
        return new RestAdapter.Builder()
                .setEndpoint(apiBase)
                .setClient(new OkClient(client))
                .setConverter(new GsonConverter(gson))
                .build();
    }
}
