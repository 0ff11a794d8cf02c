/*
 * Runs debounced keyword searches on a background looper thread that is created on demand, and
 * delivers each outcome to a FilterCallBack on the main thread. Input enters through filterResult
 * or getDefaultResults, which queue messages on RequestHandler. That handler fetches or converts
 * the data and forwards it as messages to ResultHandler, which calls the callback. The worker
 * thread is quit about three seconds after its last job and recreated on the next request, and the
 * lock field guards creating, using and nulling mRequestHandler. A seven-second timer lets the
 * callback show the user's own text while a fetch is still running.
 */
package co.welraro.sdk.search;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.search.model.QueryResults;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter {

    private final String BASE_SEARCH_URL;

    private static final int FILTER_TOKEN = 1;
    private static final int PUBLISH_TOKEN = 2;
    private static final int SHOW_DEFAULT = 4;
    private static final int SHOW_USER_INPUT_IF_STILL_WAITING = 5;
    /**
     * Debounce window in milliseconds: each qualifying keystroke cancels the pending search and
     * restarts this wait, so only the last keystroke within 100 ms is searched.
     */
    private static final int DELAY_BY = 100;
    private static final String THREAD_NAME = "Filter Worker Thread";
    /**
     * Milliseconds after a fetch starts before ResultHandler asks the callback to show the typed
     * text, unless the fetch finishes first and removes the timer.
     */
    private static final long MAX_DELAY_TO_SHOW = 7000;
    /**
     * Trimmed queries shorter than this, that is of 0 or 1 characters, never reach the network.
     */
    private static final int MIN_LIMIT = 2;
    private static final int FINISH_THREAD = 5;

    private FilterCallBack mCallBack;
    private final Handler mResultHandler = new ResultHandler();
    private Handler mRequestHandler;
    /**
     * Volatile because it is written on the worker thread and read on the main thread in
     * publishResults.
     */
    private volatile boolean mIsFetching = false;
    /**
     * Set when a search is queued and cleared when the query drops below MIN_LIMIT; publishResults
     * drops any reply while it is false, so results that arrive after the user shortened the query
     * are not shown.
     */
    private boolean shouldPostUpdateOnUI = false;
    /**
     * Guards mRequestHandler, which the main thread creates and the worker thread nulls when it
     * quits.
     */
    private Object lock = new Object();


    public SearchFilter(FilterCallBack callBack, String searchBaseUrl) {
        mCallBack = callBack;
        BASE_SEARCH_URL = searchBaseUrl;
    }

    /**
     * Runs on the worker thread; it cancels the seven-second timer so the default list is not
     * replaced by the user-input view, then hands the list to the main thread.
     */
    private void convertAndPostDefaultResult(ArrayList<Parcelable> results) {
        ArrayList<QueryResults> list = readParcelableList(results);
        mResultHandler.removeMessages(SHOW_USER_INPUT_IF_STILL_WAITING);

        Message msg = mResultHandler.obtainMessage(SHOW_DEFAULT);
        msg.obj = list;
        mResultHandler.sendMessage(msg);
    }

    /**
     * A null input yields an empty list, so postDefaultResults always receives a non-null list; an
     * element that is not a QueryResults throws ClassCastException.
     */
    private ArrayList<QueryResults> readParcelableList(List<Parcelable> parcelables) {
        ArrayList<QueryResults> mQueryResultsArrayList = new ArrayList<>();
        if (parcelables != null) {
            for (int i = 0, size = parcelables.size(); i < size; i++) {
                QueryResults query = (QueryResults) parcelables.get(i);
                mQueryResultsArrayList.add(query);
            }
        }
        return mQueryResultsArrayList;
    }


    /**
     * Runs on the worker thread. It starts the seven-second timer before the blocking call and
     * returns null on any exception or on a null wrapper, which ResultHandler turns into
     * onFailure.
     */
    protected ArrayList<QueryResults> performFiltering(CharSequence keyword) {
        mIsFetching = true;
        QueryResults.QueryResultsWrapper wrapper;
        try {
            try {
                mResultHandler.removeMessages(SHOW_USER_INPUT_IF_STILL_WAITING);
                mResultHandler.sendEmptyMessageDelayed(SHOW_USER_INPUT_IF_STILL_WAITING, MAX_DELAY_TO_SHOW);

                wrapper = SearchController.getSearchResults(BASE_SEARCH_URL, keyword.toString());
            } catch (Exception e) {
                Functions.logD(SearchFilter.class.getSimpleName(), "failed to fetch the data somehow");
                return null;
            }
        } catch (Throwable t) {
            return null;
        } finally {
            // Cleared in finally so that publishResults sees false on both success and failure.
            mIsFetching = false;
        }
        if (wrapper == null) return null;
        return wrapper.getData();
    }

    public void getDefaultResults(ArrayList<Parcelable> results) {
        synchronized (lock) {
            initRequestHandler();
            // SHOW_USER_INPUT_IF_STILL_WAITING has the same value, 5, as FINISH_THREAD, so on this
            // handler the next removal also drops a pending thread shutdown.
            mRequestHandler.removeMessages(FILTER_TOKEN);
            mRequestHandler.removeMessages(SHOW_USER_INPUT_IF_STILL_WAITING);
            mRequestHandler.removeMessages(SHOW_DEFAULT);
            Message msg = mRequestHandler.obtainMessage(SHOW_DEFAULT);
            msg.obj = results;
            msg.sendToTarget();
        }
    }

    /**
     * Callers hold lock, so two requests cannot each start a thread.
     */
    private void initRequestHandler() {
        if (mRequestHandler == null) {
            HandlerThread thread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mRequestHandler = new RequestHandler(thread.getLooper());
        }
    }


    /**
     * @return length of the trimmed query
     */
    public int filterResult(CharSequence query) {
        // For "  ab " the trimmed keyword is "ab" with length 2, so the cross is shown and a
        // search is queued; for "a" only the cross is shown.
        String keyword = getFormattedQuery(query);
        int length = keyword == null ? 0 : keyword.length();
        if (length == 0) {
            mCallBack.removeCrossAndItem();
        } else {
            mCallBack.addItemAndShowCross();
        }
        if (length >= MIN_LIMIT) {
            synchronized (lock) {
                initRequestHandler();
                // Cancels any queued search or default work so that only the latest keystroke runs
                // after DELAY_BY.
                mRequestHandler.removeMessages(FILTER_TOKEN);
                mRequestHandler.removeMessages(SHOW_USER_INPUT_IF_STILL_WAITING);
                mRequestHandler.removeMessages(SHOW_DEFAULT);
                mResultHandler.removeMessages(SHOW_USER_INPUT_IF_STILL_WAITING);
                // Drops results from an earlier search that have not yet been delivered.
                mResultHandler.removeMessages(PUBLISH_TOKEN);
                shouldPostUpdateOnUI = true;
                mCallBack.showLoading();
                Message msg = mRequestHandler.obtainMessage(FILTER_TOKEN);
                msg.obj = keyword;
                mRequestHandler.sendMessageDelayed(msg, DELAY_BY);
            }
        } else if (shouldPostUpdateOnUI) {
            mCallBack.showDefaultResults();
            shouldPostUpdateOnUI = false;
        }
        return length;
    }

    final String getFormattedQuery(CharSequence query) {
        return query == null ? null : query.toString().trim();
    }

    /**
     * Called on the main thread by ResultHandler, where queryResults has already passed an
     * instanceof check and is non-null.
     */
    protected void publishResults(ArrayList<QueryResults> queryResults) {
        if (shouldPostUpdateOnUI && mCallBack != null && !mIsFetching){
            if (queryResults.size() > 0){
                Functions.logD(this, "post searched result");
                mCallBack.updateUI(queryResults);
            } else {
                Functions.logD(this, "post no result");
                mCallBack.noResultFound();
            }
        }
    }

    private void publishFailure() {
        if (mCallBack != null) {
            mCallBack.onFailure();
        }
    }

    private void publishDefault(ArrayList<QueryResults> queryResults) {
        if (mCallBack != null) {
            mCallBack.postDefaultResults(queryResults);
        }
    }

    private void publishUserInput() {
        mCallBack.showUserInput();
    }

    interface FilterCallBack {

        void showLoading();

        void noResultFound();

        void showDefaultResults();

        void onFailure();

        void postDefaultResults(ArrayList<QueryResults> queryResults);

        void removeCrossAndItem();

        void addItemAndShowCross();

        void showUserInput();

        void updateUI(ArrayList<QueryResults> data);
    }

    /**
     * Handles messages on the worker looper; each job schedules its own shutdown through
     * freeRequestHandler.
     */
    private class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case FILTER_TOKEN:
                    Functions.logD(SearchFilter.class, "performing filter in background");
                    // filterResult always queues a String, so this check passes for searches.
                    if (msg.obj instanceof String) {
                        String keyword = (String) msg.obj;
                        ArrayList<QueryResults> queryResults = performFiltering(keyword);
                        // The fetch is done, so the timer is removed; a null result still travels
                        // as obj and becomes a failure on the main thread.
                        mResultHandler.removeMessages(SHOW_USER_INPUT_IF_STILL_WAITING);
                        Message resultMsg = mResultHandler.obtainMessage(PUBLISH_TOKEN);
                        resultMsg.obj = queryResults;
                        resultMsg.sendToTarget();
                        freeRequestHandler();
                    }
                    break;

                case SHOW_DEFAULT:
                    Functions.logD(this, "asked to process default to post");
                    convertAndPostDefaultResult((ArrayList<Parcelable>) msg.obj);
                    freeRequestHandler();
                    break;

                case FINISH_THREAD:
                    Functions.logD(this, "finish background looper");
                    synchronized (lock) {
                        // Another job was queued after this shutdown was scheduled, so the thread
                        // stays alive and that job schedules a new shutdown.
                        if (mRequestHandler.hasMessages(FILTER_TOKEN)
                                || mRequestHandler.hasMessages(SHOW_DEFAULT)) {
                            break;
                        }
                        mRequestHandler.getLooper().quit();
                        // Nulling under lock makes the next initRequestHandler start a fresh
                        // thread.
                        mRequestHandler = null;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void freeRequestHandler() {
        synchronized (lock) {
            if (mRequestHandler != null) {
                mRequestHandler.sendEmptyMessageDelayed(FINISH_THREAD, 3 * 1000);
            }
        }
    }


    /**
     * Bound to the main looper, so every callback below runs on the UI thread.
     */
    private class ResultHandler extends Handler {

        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {

                case PUBLISH_TOKEN:
                    // A null obj from a failed fetch fails instanceof and is reported as failure.
                    if (msg.obj instanceof ArrayList) {
                        publishResults((ArrayList<QueryResults>) msg.obj);
                    } else {
                        Functions.logD(this, "post failure result");
                        publishFailure();
                    }
                    break;

                case SHOW_DEFAULT:
                    Functions.logD(this, "post default result");
                    publishDefault((ArrayList<QueryResults>) msg.obj);
                    break;

                case SHOW_USER_INPUT_IF_STILL_WAITING:
                    publishUserInput();
                    break;
            }
        }
    }
}
