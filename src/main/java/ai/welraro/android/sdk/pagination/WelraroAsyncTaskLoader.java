/*
 * Loads a list one page at a time on a background thread. Each loadInBackground call asks the
 * subclass's fetchResult for getMaxResults items starting at startIndex, then either moves
 * startIndex forward or marks the end of the data. deliverResult clears isLoading and passes data
 * on only while the loader is started and has not been reset.
 */
package ai.welraro.android.sdk.pagination;

import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

@Keep
public abstract class WelraroAsyncTaskLoader<DataModel> extends AsyncTaskLoader<List<DataModel>> {
    /**
     * Default page size, used unless a subclass overrides getMaxResults.
     */
    private static final int MAX_RESULTS = 15;

    private int startIndex;
    private boolean hasMoreItems;
    private boolean isLoading;

    protected WelraroAsyncTaskLoader(Context context) {
        super(context);
        init();
    }

    protected void init() {
        // This runs from the constructor, before any subclass field initialisers, so
        // getInitialStartIndex cannot rely on subclass fields.
        startIndex = getInitialStartIndex();
        hasMoreItems = true;
        this.onForceLoad();
    }

    protected abstract int getInitialStartIndex();
    protected abstract List<DataModel> fetchResult(int startIndex, int maxResults);

    protected int getMaxResults() {
        return MAX_RESULTS;
    }
    
    
    public boolean isHasMoreItems() {
        return hasMoreItems;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void deliverResult(List<DataModel> data) {
        isLoading = false;
        if (isReset()) {
            /**
             * The loader has been reset. We don't need the result.
             */
            return;
        }
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public List<DataModel> loadInBackground() {
        // Nothing left to load.
        if (!hasMoreItems) return null;
        try {
            // isLoading stays true until deliverResult clears it, including when fetchResult
            // throws.
            isLoading = true;
            // Fetch the next page of items.
            List<DataModel> result = fetchResult(startIndex, getMaxResults());
            // A null page ends paging without advancing startIndex.
            if (result == null) {
                hasMoreItems = false;
                return null;
            } else if (result.size() < getMaxResults()) {
                // If the returned result is less than requested, that means no more items.
                hasMoreItems = false;
            } else {
                // Only a full page advances the index: with the default 15, a page of 15 moves
                // startIndex from 0 to 15, while a page of 7 ends paging and leaves startIndex at
                // 0.
                startIndex += getMaxResults();
            }
            return result;
        } catch (RuntimeException e) {
            // The error is logged and null is returned, but startIndex and hasMoreItems are left
            // unchanged, so the next load asks for the same page again.
            AnalyticUtils.logException(e);
        }
        return null;
    }
}
