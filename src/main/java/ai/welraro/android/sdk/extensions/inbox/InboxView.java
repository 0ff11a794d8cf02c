package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.InboxUtils;
import ai.welraro.android.sdk.NetworkChangeReceiver;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.extensions.InboxListeners;
import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.banner.BannerClickTracker;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * <p>Contains implementations for click handlers, analytics calls and complete inbox UI.</p>
 */
@Keep
public final class InboxView extends FrameLayout implements InboxListeners.InboxUpdateListener, InboxAdapter.ItemActionListener {

    /**
     * Also passed as the value when the inbox is marked initialized.
     */
    private static final String EVENT_HOME_SCREEN_ACTIVITY = "Home_Screen_Activity";

    private OnItemClickListener onItemClickListener;

    private NetworkChangeReceiver networkChangeReceiver;

    private BannerClickTracker bannerItemClickListener;

    RecyclerView rv_bannerAndChannelsList;

    @Keep
    public interface OnItemClickListener {
        boolean onItemClick(String businessViaName, int unreadCount);

        boolean onBannerClick(BannerItem bannerItem);
    }

    /**
     * Refreshes only once an adapter exists. Before that, the initial load in onResume fills the
     * list.
     */
    private BroadcastReceiver bannerSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (rv_bannerAndChannelsList.getAdapter()!= null) {
                updateInboxItemsWrapper();
            }
        }
    };

    /**
     * Dropping the adapter makes the next onResume do a full initial load instead of a diff, so
     * every row is rebuilt for the new language.
     */
    private BroadcastReceiver languageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("intent_filter_action_language_changed")) {
                rv_bannerAndChannelsList.setAdapter(null);
            }
        }
    };


    /**
     * Instantiate InboxView with context
     *
     * @param context context passed to {@link FrameLayout}'s constructor.
     */
    public InboxView(Context context) {
        this(context, null);
    }

    /**
     * Instantiate InboxView with context and attrs
     *
     * @param context context passed to {@link FrameLayout}'s constructor.
     * @param attrs   attrs passed to {@link FrameLayout}'s constructor.
     */
    public InboxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiate InboxView with context, attrs and defStyle
     *
     * @param context  context passed to {@link FrameLayout}'s constructor.
     * @param attrs    attrs passed to {@link FrameLayout}'s constructor.
     * @param defStyle defStyle passed to {@link FrameLayout}'s constructor.
     */
    public InboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Layout preview stops here, so no tracker, receiver or analytics setup runs.
        if (isInEditMode()) {
            return;
        }

        // Banner clicks the host does not handle are tracked under the inbox screen name.
        bannerItemClickListener = new BannerClickTracker(getContext().getString(R.string.welraro_analytics_screen_name_inbox));
        networkChangeReceiver = new NetworkChangeReceiver();
        AnalyticsManager.enableCleverTapForSdk();
    }

    private void fireItemClickAnalytics(String item) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("User_Taps", item);
        AnalyticsManager.sendEvent(EVENT_HOME_SCREEN_ACTIVITY, attributes);
    }

    private void handleItemClick(String businessVia, String businessName) {
        // Only the via name selects the channel, and "Inbox" is reported as the source.
        Router.launchChannel(getContext(), businessVia, "Inbox");
    }

    /**
     * Wrapper for {@link InboxLoader#load(boolean, Context, AsyncListener)}
     */
    private void updateInboxItemsWrapper() {
        // Reloads the full list and diffs it into the current adapter. Nothing happens if there is
        // no list or adapter yet.
        InboxLoader.load(true, getContext(), new AsyncListener<InboxElementList>() {
            @Override
            public void onResponse(InboxElementList items) {
                if (rv_bannerAndChannelsList != null) {
                    InboxAdapter adapter = (InboxAdapter) rv_bannerAndChannelsList.getAdapter();
                    if (adapter != null) {
                        adapter.updateItems(items);
                    }
                }
            }
        });
    }

    @Override
    public void onBannerClick(BannerItem bannerItem, String coachMarkData) {
        // Analytics fires before the host callback, whether or not the host handles the click.
        fireItemClickAnalytics("Banner");
        // User callback
        boolean isProcessed = false;
        if (onItemClickListener != null) {
            isProcessed = onItemClickListener.onBannerClick(bannerItem);
        }

        // In case user has not processed click, handle it automatically
        if (!isProcessed) {
            // Default handling casts the context to Activity, so this view must be inflated with
            // an Activity context.
            bannerItemClickListener.track((Activity) getContext(), bannerItem, coachMarkData);
        }
    }

    @Override
    public void onChatsDeletedForPosition(int position) {
        // The position is ignored. The whole list is reloaded and diffed.
        updateInboxItemsWrapper();
    }

    /**
     * Removes listeners and receivers, call this from
     * {@link android.app.Activity#onDestroy()} of the caller
     */
    public void onDestroy() {
        // Pairs with onFinishInflate, which registers both receivers. The network receiver is
        // registered on the context itself, so it must be unregistered here.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(languageChangedReceiver);

        getContext().unregisterReceiver(networkChangeReceiver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        // Inflates the inbox layout into this view (attachToRoot true) and keeps the list. Every
        // other method relies on this field.
        rv_bannerAndChannelsList = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.welraro_inbox_view, this, true).findViewById(R.id.messageHistoryListView);

        rv_bannerAndChannelsList.setLayoutManager(new LinearLayoutManager(getContext()));

        // These side effects run each time the view is inflated: chats older than an hour are
        // marked read, and the inbox is flagged initialized.
        InboxUtils.markAllChatsOlderThanOneHourAsRead();
        WelraroSingleton.INSTANCE.setInboxInitialized(EVENT_HOME_SCREEN_ACTIVITY);

        IntentFilter languageIntentFilter = new IntentFilter("intent_filter_action_language_changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(languageChangedReceiver, languageIntentFilter);
        // Connectivity changes are a system broadcast, so this receiver goes through the context
        // rather than the local broadcast manager.
        IntentFilter connectivityIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkChangeReceiver, connectivityIntentFilter);
    }

    /**
     * Receive notification for chat updates
     */
    @Override
    public void onInboxUpdate() {
        updateInboxItemsWrapper();
    }

    @Override
    public void onItemClick(String businessVia, String businessName, int businessId, int unreadCount) {
        // Analytics fires before the host callback, whether or not the host handles the click.
        fireItemClickAnalytics("Channel");
        // User callback
        boolean isProcessed = false;
        if (onItemClickListener != null) {
            isProcessed = onItemClickListener.onItemClick(businessVia, unreadCount);
        }

        // In case user has not processed click, handle it automatically
        if (!isProcessed) {
            handleItemClick(businessVia, businessName);
        }
    }

    /**
     * Takes care of Listeners and Receivers, call this from
     * {@link android.app.Activity#onPause()}
     * or {@link android.app.Fragment#onPause()} of the caller
     */
    public void onPause() {
        // Mirrors onResume by stopping inbox updates and banner sync while paused. The language
        // receiver stays registered so a change made elsewhere is still noticed.
        InboxListeners.removeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bannerSyncReceiver);
    }

    /**
     * Takes care of Listeners and  Receivers, call this from
     * {@link android.app.Activity#onResume()}
     * or {@link android.app.Fragment#onResume()} of the caller
     */
    public void onResume() {
        InboxUtils.connectMqtt(getContext());
        final Context context = getContext();
        // No adapter means this is the first show or follows a language change, so a new adapter
        // is built. Otherwise the existing list is diffed.
        if (rv_bannerAndChannelsList.getAdapter() == null) {
            InboxLoader.load(true, context, new AsyncListener<InboxElementList>() {
                @Override
                public void onResponse(InboxElementList items) {
                    if (rv_bannerAndChannelsList != null) {
                        rv_bannerAndChannelsList.setVisibility(VISIBLE);
                        rv_bannerAndChannelsList.setAdapter(new InboxAdapter(InboxView.this, items));
                    }
                }
            });
        } else {
            updateInboxItemsWrapper();
        }

        // An update that arrives before the first adapter is set does nothing, because
        // updateInboxItemsWrapper needs an adapter.
        InboxListeners.addListener(this);

        // Clears the current messaging business while the inbox is shown.
        WelraroSingleton.INSTANCE.setCurrentBusinessInMessaging(null);


        // Pairs with the unregister in onPause. Calling onResume twice without onPause registers
        // this receiver twice.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                bannerSyncReceiver, new IntentFilter("co.welraro.banners.available")
        );
    }

    /**
     * Scroll items to a particular position
     *
     * @param position index of destination
     */
    public void scrollListToPosition(int position) {
        rv_bannerAndChannelsList.smoothScrollToPosition(position);
    }

    /**
     * Register callback for when a item is clicked
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // A callback returning true suppresses the default handling. A null listener restores the
        // default for every click.
        onItemClickListener = listener;
    }

}
