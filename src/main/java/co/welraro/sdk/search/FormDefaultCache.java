/*
 * Process-wide LRU cache of search result lists keyed by request URL, plus helpers that start a
 * default-data download and evict chosen URLs. getInstance lazily builds one shared cache that
 * holds at most ten entries. getDefaultDataForBusinessIfNeeded starts a presenter fetch only for
 * the food channel and passes the finished URL to the messaging presenter. URLs registered through
 * addNonCacheUrl stay in a static list until removeNonCacheValues drops each one from the cache
 * and empties the list.
 */
package co.welraro.sdk.search;

import android.util.LruCache;

import co.welraro.sdk.base.impl.MainThreadImpl;
import co.welraro.sdk.base.impl.ThreadExecutor;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.search.model.QueryResults;
import co.welraro.sdk.widget.form.presenter.FormPresenters;
import co.welraro.sdk.widget.form.presenter.Impl.FormPresentersImpl;

import java.util.ArrayList;

public class FormDefaultCache extends LruCache<String, ArrayList<QueryResults>> {

    /**
     * Shared empty list instance; because it is a single object, it can be compared by reference.
     */
    public static final ArrayList<QueryResults> QUERY_IN_PROGRESS = new ArrayList<QueryResults>();
    public static final String RESTAURANT_SEARCH_DEFAULT_DATA_URL_PATH = "app_search/restaurants/";
    /**
     * Entry limit. sizeOf is not overridden, so each entry counts as one and the cache holds ten
     * URLs at most.
     */
    private static final int MAX_COUNT = 10;
    private static final String VIA_NAME_FOOD_CHANNEL = "foodchannel";
    /**
     * URLs that removeNonCacheValues evicts from the cache.
     */
    private static final ArrayList<String> NON_CACHE_URLS = new ArrayList<String>();


    /**
     * Singleton instance
     */
    private static FormDefaultCache formDefaultCache;

    public FormDefaultCache(int maxCount) {
        super(maxCount);
    }

    /**
     * synchronized, so concurrent first calls build only one cache.
     */
    public static synchronized FormDefaultCache getInstance() {
        if (formDefaultCache == null) {
            formDefaultCache = new FormDefaultCache(MAX_COUNT);
        }
        return formDefaultCache;
    }

    public static void getDefaultDataForBusinessIfNeeded(Business business, MessagingPresenter
            messagingPresenter) {
        // Any other via name returns without a request. business must not be null, because
        // getViaName is called on it directly.
        if (VIA_NAME_FOOD_CHANNEL.equals(business.getViaName())) {
            // Fetch the default restaurant data for the food channel
            String defaultDataUrl = String.format("%s/%s", SDKValues.getApiBase(),
                    RESTAURANT_SEARCH_DEFAULT_DATA_URL_PATH);

            FormPresentersImpl formPresenter = new FormPresentersImpl(ThreadExecutor.getInstance(), MainThreadImpl
                    .getInstance(), new FormPresenters.View() {
                @Override
                public void onFormAvailed(Form form) {

                }

                // Only success is forwarded, and only the URL; the data list is not passed on
                // here. Failures and form callbacks are ignored.
                @Override
                public void onDataReceived(String requestUrl, ArrayList<QueryResults> dataList) {
                    // With a null presenter the download still runs, but no one is notified.
                    if (messagingPresenter != null) {
                        messagingPresenter.onDefaultDataDownloaded(requestUrl);
                    }
                }

                @Override
                public void onDataFetchFailed(String requestUrl) {
                }
            });
            formPresenter.getDefaultData(defaultDataUrl);
        }
    }

    /**
     * The contains check keeps duplicates out of the list, and each call scans the list linearly.
     */
    public static void addNonCacheUrl(String url) {
        if (!NON_CACHE_URLS.contains(url)) {
            NON_CACHE_URLS.add(url);
        }
    }

    /**
     * Evicts every registered URL from the shared cache, then empties the list, so a URL must be
     * added again to be evicted again. LruCache.remove on an absent key just returns null.
     */
    public static void removeNonCacheValues() {
        FormDefaultCache formDefaultCache = getInstance();
        for (String nonCacheUrl : NON_CACHE_URLS) {
            formDefaultCache.remove(nonCacheUrl);
        }
        NON_CACHE_URLS.clear();
    }
}
