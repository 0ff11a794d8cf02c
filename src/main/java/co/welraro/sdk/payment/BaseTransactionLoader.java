/*
 * Pages through transactions in the background, asking the subclass's fetchResult for up to 15
 * items per load and advancing the offset by 15 after each full page. A null result, a null
 * transaction list or a page shorter than 15 ends paging. isLoading and isHasMoreItems let callers
 * decide whether to request another page.
 */
package co.welraro.sdk.payment;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.model.response.BaseTransactionResponse;

public abstract class BaseTransactionLoader<T extends BaseTransactionResponse> extends AsyncTaskLoader<T> {

    private static final int MAX_RESULTS = 15;

    private int startIndex;

    private boolean hasMoreItems;

    private boolean isLoading;

    public BaseTransactionLoader(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Runs from the constructor, so the subclass's getInitialStartIndex is called before its
        // own fields are initialised.
        startIndex = getInitialStartIndex();
        hasMoreItems = true;
        onForceLoad();
    }

    protected abstract int getInitialStartIndex();

    protected abstract T fetchResult(int offset, int limit);

    @Override
    public T loadInBackground() {
        T result = null;
        if (hasMoreItems) {
            try {
                isLoading = true;
                result = fetchResult(startIndex, MAX_RESULTS);
                if (result != null && result.getTransactions() != null) {
                    // Example: from start 0, a page of 15 moves start to 15; a page of 9 ends
                    // paging with start unchanged.
                    if (result.getTransactions().size() < MAX_RESULTS) {
                        hasMoreItems = false;
                    } else {
                        startIndex += MAX_RESULTS;
                    }
                } else {
                    hasMoreItems = false;
                }
            } catch (RuntimeException e) {
                Analytics.onExceptionThrown(e);
            }
        }

        return result;
    }

    @Override
    public void deliverResult(T data) {
        // Cleared even when the result is dropped because the loader is reset or stopped.
        isLoading = false;
        if (!isReset() && isStarted()) {
            super.deliverResult(data);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isHasMoreItems() {
        return hasMoreItems;
    }
}
