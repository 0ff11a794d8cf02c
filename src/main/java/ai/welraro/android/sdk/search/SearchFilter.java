/*
 * Turns typed search text into background requests and reports their outcome to a SearchCallback
 * on the main thread. onQueryChanged trims the input and, from 2 characters up, posts the query to
 * a worker HandlerThread after a 100 ms delay; the worker runs fetchResults and posts a
 * RESULT_SUCCESS message to ResultHandler. publishResults sends ready-made results through the
 * same worker as UPDATE_RESULTS. The worker is created on demand by startWorker and quits after 3
 * s without queued work. The shared workerHandler field is read and replaced only under lock, from
 * both the caller's thread and the worker.
 */
package ai.welraro.android.sdk.search;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.FeedbackApi;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter {

    private SearchCallback callback;
    /**
     * Set when a search is scheduled, so that a later short input reports onFilterCleared once and
     * then resets it.
     */
    private boolean resultsShown = false;
    /**
     * Sent as the endpoint argument of every fetchFromApi call.
     */
    private final String url;

    /**
     *  Response handler
     */
    final Handler resultHandler;

    /**
     *  Handler running on the worker thread
     */
    Handler workerHandler;
    /**
     * Guards creation, use and teardown of workerHandler, which the caller's thread and the worker
     * thread both touch.
     */
    final Object lock = new Object();

    // Message signatures
    public static final int QUERY_CHANGED = 1;
    /**
     * END_OF_LIFE means different things per handler: on resultHandler it reports onTimeout, on
     * the worker it quits the thread.
     */
    protected static final int RESULT_SUCCESS = 2;
    protected static final int END_OF_LIFE = 5;
    protected static final int UPDATE_RESULTS = 4;

    // Timeout constants
    protected static final long MSG_TIMEOUT = 7000;
    /**
     * OUT_OF_BOX is the idle time in ms before the worker quits; MSG_TIMEOUT is the time in ms a
     * fetch may take before onTimeout is sent.
     */
    protected static final long OUT_OF_BOX = 3000;

    public SearchFilter(SearchCallback searchCallback, String url) {
        callback = searchCallback;
        // ResultHandler is bound to the main looper, so every callback it makes runs on the main
        // thread.
        resultHandler = new ResultHandler(callback);
        this.url = url;
    }

    /**
     * Runs on the worker; every element must be a QueryResults, since toQueryResults casts each
     * one. The pending timeout is removed so onTimeout does not follow these results.
     */
    void postResults(ArrayList<Parcelable> objectBag) {
        ArrayList<QueryResults> filterResults = toQueryResults(objectBag);
        resultHandler.removeMessages(END_OF_LIFE);

        Message message = resultHandler.obtainMessage(UPDATE_RESULTS);
        message.obj = filterResults;
        resultHandler.sendMessage(message);
    }

    /**
     * Removes a pending query, quit and older update, so these results supersede a search still
     * waiting out its delay.
     */
    public void publishResults(ArrayList<Parcelable> result) {
        synchronized (lock) {
            startWorker();
            workerHandler.removeMessages(QUERY_CHANGED);
            workerHandler.removeMessages(END_OF_LIFE);
            workerHandler.removeMessages(UPDATE_RESULTS);
            Message message = workerHandler.obtainMessage(UPDATE_RESULTS);
            message.obj = result;
            message.sendToTarget();
        }
    }

    final String normalize(CharSequence queryString) {
        // Whitespace-only input trims to "", which onQueryChanged counts as length 0.
        return queryString == null ? null : queryString.toString().trim();
    }

    private ArrayList<QueryResults> toQueryResults(List<Parcelable> data) {
        ArrayList<QueryResults> results = new ArrayList<>();

        // A null list yields an empty list, which onResultsUpdated then receives.
        if(data != null) {
            for(int i = 0, size = data.size(); i < size; i++) {
                QueryResults queryResults = (QueryResults) data.get(i);
                results.add(queryResults);
            }
        }

        return results;
    }

    /**
     * Runs on the worker and blocks for the request. Re-arms the 7 s timeout first; any exception,
     * or a null response body, returns null, which ResultHandler reports as onError.
     */
    protected ArrayList<QueryResults> fetchResults(CharSequence searchQuery) {

        QueryResults.QueryResultsWrapper wrapper = null;

        try {
            resultHandler.removeMessages(END_OF_LIFE);
            resultHandler.sendEmptyMessageDelayed(END_OF_LIFE, MSG_TIMEOUT);

            wrapper = fetchFromApi(url, searchQuery.toString());

        } catch (Exception e) {
            AnalyticUtils.logException(e, "failed to fetch the data somehow. " +
                    "URL --> " + url);
        }

        if(wrapper == null) {
            return null;
        }

        return wrapper.getData();
    }

    /**
     * Callers must hold lock; both call sites do. Reached again after END_OF_LIFE nulled the
     * handler, it starts a fresh thread.
     */
    private void startWorker() {

        if(workerHandler == null) {
            HandlerThread thread = new HandlerThread("Filter Worker Thread", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            workerHandler = new WorkerHandler(thread.getLooper());
        }
    }

    /**
     * Returns the trimmed length, or 0 for null. Searches start at 2 characters; shorter input
     * clears results already shown and drops a pending search. Example: "  a " trims to length 1,
     * so no request is made.
     */
    public int onQueryChanged(CharSequence queryText) {
        final int length;

        final String query = normalize(queryText);

        if (query == null) {
            length = 0;

        } else {
            length = query.length();
        }

        // These callbacks run on the caller's thread, before any scheduling.
        if (length == 0) {
            callback.onInputEmpty();
        } else {
            callback.onInputChanged();
        }

        if (length < 2) {
            // A query still waiting out its 100 ms delay, or a result not yet delivered, is
            // dropped with the input it came from.
            synchronized (lock) {
                if (workerHandler != null) {
                    workerHandler.removeMessages(QUERY_CHANGED);
                    // The worker then quits 3 s later unless new work arrives.
                    scheduleQuit();
                }
                resultHandler.removeMessages(RESULT_SUCCESS);
            }
            if (resultsShown) {
                callback.onFilterCleared();
                resultsShown = false;
            }

        } else {
            // Debounce: each change removes the pending QUERY_CHANGED, so typing "ab" and then
            // "abc" 50 ms later sends one request, for "abc". A request already running on the
            // worker is not interrupted and still posts its result.
            synchronized (lock) {
                startWorker();
                workerHandler.removeMessages(QUERY_CHANGED);
                workerHandler.removeMessages(END_OF_LIFE);
                workerHandler.removeMessages(UPDATE_RESULTS);
                resultHandler.removeMessages(END_OF_LIFE);
                resultHandler.removeMessages(RESULT_SUCCESS);
                resultsShown = true;
                callback.onSearchScheduled();
                Message msg = workerHandler.obtainMessage(QUERY_CHANGED);
                msg.obj = query;
                workerHandler.sendMessageDelayed(msg, 100);
            }
        }

        return length;
    }

    /**
     * Blocks the calling thread while the request runs, so call it off the main thread. Without a
     * known location it sends 0.0, 0.0 as coordinates.
     */
    public static QueryResults.QueryResultsWrapper fetchFromApi(String url, String query) throws Exception{

        FeedbackApi feedbackApi = ServiceFactory.createService(FeedbackApi.class);
        Location location = WelraroSingleton.INSTANCE.getUserLocation();

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            return feedbackApi.searchResults(url, query, PrefUtils.getUserId(WelraroLib.getAppContext()),
                    lat, lon).execute().body();
        }

        return feedbackApi.searchResults(url, query,
                PrefUtils.getUserId(WelraroLib.getAppContext()), 0.0, 0.0).execute().body();
    }

    /**
     * Does nothing once the worker is gone. Earlier END_OF_LIFE messages are not removed, so
     * several may queue; the first to find no query or update waiting quits the thread.
     */
    void scheduleQuit() {
        synchronized (lock) {
            if(workerHandler != null)
                workerHandler.sendEmptyMessageDelayed(END_OF_LIFE, OUT_OF_BOX);
        }
    }

    /**
     * Static, so it holds no reference to the SearchFilter.
     */
    private static final class ResultHandler extends Handler{

        private final SearchCallback callback;

        public ResultHandler(SearchCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // With a null callback every message is dropped.
            if (callback == null)
                return;

            switch (msg.what) {
                case RESULT_SUCCESS:
                    Object obj = msg.obj;
                    // A null list from a failed fetch fails this test and becomes onError; an
                    // empty list becomes onEmptyResults.
                    if (obj instanceof ArrayList) {
                        ArrayList<QueryResults> resultArray = (ArrayList<QueryResults>) obj;

                        if (resultArray.size() > 0)
                            callback.onResultsReceived(resultArray);
                        else
                            callback.onEmptyResults();
                    } else
                        callback.onError();
                    break;

                case UPDATE_RESULTS:
                    callback.onResultsUpdated((ArrayList<QueryResults>) msg.obj);
                    break;

                case END_OF_LIFE:
                    // time to throw the bin
                    callback.onTimeout();
                    break;
            }
        }
    }

    /**
     * Inner class so it can reach the outer lock, workerHandler and resultHandler.
     */
    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case END_OF_LIFE:
                    synchronized (lock) {
                        // A query or results posted after this message was taken keep the worker.
                        if (workerHandler.hasMessages(QUERY_CHANGED)
                                || workerHandler.hasMessages(UPDATE_RESULTS)) {
                            break;
                        }
                        // Quitting the looper ends the HandlerThread; clearing the field makes the
                        // next startWorker create a new one.
                        workerHandler.getLooper().quit();
                        workerHandler = null;
                    }
                    break;

                case UPDATE_RESULTS:
                    postResults((ArrayList<Parcelable>) msg.obj);
                    scheduleQuit();
                    break;

                case QUERY_CHANGED:
                    Object obj = msg.obj;

                    // Check if obj is a string
                    if (obj instanceof String) {
                        String query = (String) obj;
                        ArrayList<QueryResults> results = fetchResults(query);
                        // Cancels the timeout that fetchResults armed, now that the request has
                        // returned.
                        resultHandler.removeMessages(END_OF_LIFE);
                        Message success = resultHandler.obtainMessage(RESULT_SUCCESS);
                        success.obj = results;
                        success.sendToTarget();
                        scheduleQuit();
                    }
                    break;
            }
        }
    }

    /**
     * onInputChanged, onInputEmpty, onSearchScheduled and onFilterCleared run on the thread that
     * calls onQueryChanged; the rest run on the main thread.
     */
    interface SearchCallback {
        void onFilterCleared();
        void onSearchScheduled();
        void onEmptyResults();
        void onResultsUpdated(ArrayList<QueryResults> resultArray);
        void onResultsReceived(ArrayList<QueryResults> resultArray);
        void onTimeout();
        void onError();
        void onInputChanged();
        void onInputEmpty();
    }
}
