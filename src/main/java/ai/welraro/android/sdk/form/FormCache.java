/*
 * Shares one process-wide LruCache of query result lists, created lazily with room for ten
 * entries, and keeps a list of keys registered through addCacheKey. clearCache removes only those
 * registered keys, so entries put under other keys survive it.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.data.api.QueryResults;

import android.util.LruCache;

import java.util.ArrayList;

public class FormCache {

    private static LruCache<String, ArrayList<QueryResults>> cache;
    private static final ArrayList<String> keys = new ArrayList<>();

    public synchronized static LruCache<String, ArrayList<QueryResults>> getCache() {
        if (cache == null) {
            cache = new LruCache<>(10);
        }
        return cache;
    }

    public synchronized static void clearCache() {
        for (String key : keys) {
            getCache().remove(key);
        }
        keys.clear();
    }

    public synchronized static void addCacheKey(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

}
