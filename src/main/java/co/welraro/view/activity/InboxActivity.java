/*
 * Runs the home inbox screen: it decides whether to show the inbox right away, start a first data
 * sync behind an animation dialog, or hand off to WaitingActivity. It also keeps the toolbar
 * location title current, the wallet balance in the menu and the banner list. Inbox setup goes
 * through setupInboxData; when a sync is needed, a broadcast to SyncResultReceiver leads to
 * dismissAnimationAndLoad and then loadInboxFragment. Location work is spread across the
 * permission result, onActivityResult, onResume and the location callbacks. These paths share
 * flags such as locationRequestPending, locationRefreshPending and locationPermissionGranted,
 * which one callback sets and a later lifecycle step consumes. Receivers and the EventBus
 * registration come in pairs: onStart/onStop for the sync and banner receivers, and
 * onResume/onPause for the wallet receiver.
 */
package co.welraro.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.welraro.ContextHolder;
import co.welraro.R;
import co.welraro.events.WaitingDialogClosed;
import co.welraro.gcm.RegistrationIntentService;
import co.welraro.helper.GcmRegistrationHelper;
import co.welraro.presenter.BannerPresenter;
import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.api.SyncDataService;
import co.welraro.sdk.async.SyncUserService;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.events.DbUpgradeEvent;
import co.welraro.sdk.events.FatalError;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.banner.BannerItem;
import co.welraro.sdk.model.banner.source.BannerDataManagerImpl;
import co.welraro.sdk.model.banner.source.local.BannerPersistentStoreImpl;
import co.welraro.sdk.model.banner.source.remote.BannerServiceImpl;
import co.welraro.sdk.notification.Notifications;
import co.welraro.sdk.payment.wallet.AddToWalletActivity;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.AndroidUtils;
import co.welraro.sdk.utils.GoogleClientUtils;
import co.welraro.sdk.utils.LocationCallbacks;
import co.welraro.sdk.utils.LocationUtils;
import co.welraro.sdk.utils.PermissionUtils;
import co.welraro.sdk.utils.ReverseGeoCodeCurrentLocation;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.widget.AutoScrollViewPager;
import co.welraro.sdk.widget.banner.BannerView;
import co.welraro.service.retrofit.UpdateUserIdService;
import co.welraro.signup.otp.OTPActivity;
import co.welraro.tracking.AnalyticsTrackers;
import co.welraro.util.AppMaintenance;
import co.welraro.util.XiaomiDialogHelper;
import co.welraro.view.contract.BannerCallback;
import co.welraro.view.fragment.AnimationDialogFragment;
import co.welraro.view.fragment.InboxFragment;

import com.errorlog.core.ErrorLogger;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.event.EventBus;

import in.raveesh.customtype.TextView;
import in.til.sdk.TilTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the BannerCallback that BannerPresenter reports to. It also receives the overridden
 * location callbacks (resolutionRequired, locationUpdated, locationFailed); onStart passes this
 * activity itself to ReverseGeoCodeCurrentLocation as those callbacks.
 */
public class InboxActivity extends WelraroActivity implements BannerCallback {

    /**
     * Becomes true once a list of more than one banner has gone to the adapter through setBanners,
     * so later multi-banner lists go through updateBanners instead. Any list of one or zero
     * banners resets it.
     */
    private boolean multipleBannersShown;
    private SyncResultReceiver syncReceiver;
    private BannerUpdateReceiver bannerReceiver;
    /**
     * Is 0 while syncReceiver is not registered and 1 after registerSyncReceiver. This keeps the
     * receiver from being registered twice, and onStop unregisters only when the value is above 0.
     */
    private int syncReceiverState;
    public long lastRefreshTime = -1;
    /**
     * Is cleared when setupInboxData starts a sync and set again when a sync succeeds.
     */
    public boolean refreshPending = true;
    /**
     * Gates requestLocationUpdates so it connects at most once until re-armed. It starts true, is
     * cleared when a request is issued, and onRestart sets it again when a location is already
     * stored.
     */
    public boolean locationRefreshPending = true;
    /**
     * Is true while the toolbar shows the locating state for a request this activity started. The
     * location callbacks clear it and hide the spinner, and onResume leaves the title alone while
     * it is set.
     */
    public boolean locationRequestPending = false;
    /**
     * Is set after the location permission is granted, so the next requestLocationResolution
     * starts resolution directly once instead of showing a snackbar.
     */
    private boolean resolutionPending = false;
    private boolean activityDestroyed = false;
    /**
     * Is set in onRequestPermissionsResult and consumed by the next onResume, which then connects
     * the Google location client.
     */
    private boolean locationPermissionGranted = false;
    /**
     * Is set when request code 3 returns RESULT_OK; the next onResume clears it and calls
     * requestLocationUpdates once.
     */
    private boolean pendingLocationUpdates = false;
    /**
     * Marks that the user tapped the toolbar location. After a permission grant, the place picker
     * opens only when this is set.
     */
    private boolean locationTapped = false;
    private int pendingPermissionRequest = -1;
    /**
     * Stays null until loadInboxFragment runs, so back handling, banner delivery and
     * refreshFragment all check for null first.
     */
    public InboxFragment inboxFragment;
    ProgressBar progressBar;
    BannerView firstBanner;
    LinearLayout pageIndicatorContainer;
    public AutoScrollViewPager bannerPager;
    RelativeLayout coordinatorRoot;
    TextView toolbarTitle;
    AnimationDialogFragment animationDialog;
    MenuItem profileMenuItem;
    Snackbar locationSnackbar;
    ProgressBar locationProgress;
    ImageView locationExpand;
    /**
     * The wallet views come from the menu action view in onCreateOptionsMenu and are null before
     * the menu exists; updateWalletBalance uses walletBalanceText as its null guard.
     */
    private ProgressBar walletProgress;
    private RelativeLayout walletBalanceParent;
    private TextView walletBalanceText;

    /**
     * Launches this screen with a bare intent. With no Origin extra, onCreate does not log a
     * notification open.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InboxActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created and attached in onCreate and detached in onDestroy.
     */
    public BannerPresenter bannerPresenter;

    /**
     * Handles only RESULT_OK and RESULT_CANCELED, and within them only request code 3 and request
     * code 4, which is the code openPlacePicker is launched with. Anything else is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Shows the spinner and marks a request as pending. It also sets
                // pendingLocationUpdates so that onResume calls requestLocationUpdates after this
                // result is delivered.
                case 3:
                    showLocating();
                    locationRequestPending = true;
                    pendingLocationUpdates = true;
                    mGoogleClientUtils.getRequestUpdates();
                    if (locationTapped) locationTapped = false;
                    Analytics.log("Location_Permission_Received").send();
                    break;
                case 4:
                    // Handles the place picker result. The spinner is shown only when the picked
                    // place has coordinates.
                    final Place place = PlacePicker.getPlace(this, data);
                    if (place.getLatLng() != null) {
                        showLocating();
                        locationRequestPending = true;
                    }

                    // Stores the picked coordinates as the user location and flags the location as
                    // chosen manually.
                    WelraroSingleton.INSTANCE.setUserLocation(this, place.getLatLng());
                    WelraroSingleton.INSTANCE.setManualLocationFlag();

                    // When the place name is readable text rather than coordinates, it becomes the
                    // locality at once and the request finishes here. Otherwise the coordinates
                    // are reverse-geocoded to find a locality, and the title is updated in the
                    // callback.
                    if (place.getName() != null && !LocationUtils.doesPlaceNameContainLatLng(place.getName().toString())) {
                        WelraroSingleton.INSTANCE.setLastKnownLocationLocality(place.getName().toString());

                        locationRequestPending = false;
                        hideLocating();
                        updateLocationTitle();

                        // Builds an English Address whose first line is the place name, a newline
                        // and the place address, and saves it as the user's current address.
                        Address address = new Address(Locale.ENGLISH);
                        address.setAddressLine(0, place.getName() + "\n" + place.getAddress().toString());
                        User.setUserCurrentAddress(address);
                        Analytics.log("Location_Updated").addPair("Method", "Manual").isKpi().send();
                    } else {
                        // Only the success and failure callbacks act; the resolution and
                        // update-request callbacks do nothing for this one-off lookup.
                        LocationCallbacks callbacks = new LocationCallbacks() {
                            @Override
                            public void locationUpdated(Location location) {
                                locationRequestPending = false;
                                hideLocating();
                                updateLocationTitle();
                                Analytics.log("Location_Updated").addPair("Method", "Manual").isKpi().send();
                            }

                            @Override
                            public void locationFailed() {
                                // Disconnects the shared Google client when reverse geocoding
                                // fails.
                                mGoogleClientUtils.disconnect();
                            }

                            @Override
                            public void resolutionRequired() {

                            }

                            @Override
                            public void requestUpdates() {

                            }
                        };
                        new ReverseGeoCodeCurrentLocation(this, callbacks, place.getLatLng()).execute();
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // If the request behind code 3 is cancelled, the place picker opens so the user
                // can pick a location by hand.
                case 3:
                    locationTapped = false;
                    UIUtils.openPlacePicker(this, 4);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls WelraroActivity's two-argument onCreate, passing this activity.
        super.onCreate(savedInstanceState, this);

        setContentView(R.layout.activity_home);
        // The presenter is attached before any banner load. findViews must run after
        // setContentView and before setSupportActionBar, because it assigns mToolbar.
        bannerPresenter = new BannerPresenter();
        bannerPresenter.attachView(this);
        findViews();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Copies remote configuration values into Preferences, using "ALL" and false as defaults;
        // the messaging menu flag is always set to true.
        Preferences.setQRCities((String) com.optimizely.Optimizely.stringForKey("qr_city_list", "ALL").get());
        Preferences.setShouldShowQRTestA((Boolean) com.optimizely.Optimizely.booleanForKey("qr_show_a", false).get());
        Preferences.setMessagingMenuABTest(true);

        Intent intent = getIntent();
        // Any exception while tracking the launch extras is logged, and startup continues.
        try {
            AnalyticsTrackers.shared.attributionTracker.trackExtras(intent.getExtras());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        String origin = intent.getStringExtra("Origin");
        // The Origin extra is compared without regard to case.
        if (origin != null && origin.equalsIgnoreCase("Notification")) {
            Analytics.log("Notification_Opened").addPair("Origin", "Home_Page").isKpi().send();
        }

        // && binds tighter than ||, so this reads as (not waiting and entered once) or waiting
        // never invoked. For example, a waiting user for whom waiting was never invoked still
        // takes the inbox path.
        if (!User.isStatusWaiting() && User.hasEnteredOnce() || !User.wasWaitingInvoked()) {
            // Chat and maintenance work runs on a plain background thread to keep it off the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ChatTable.updateChatsAfter1Hr();
                    AppMaintenance.runBackgroundTasks();
                }
            }).start();

            // Resets the receiver state so that setupInboxData or onStart can register the sync
            // receiver.
            syncReceiverState = 0;
            // When the first-save flag is false but the business table's last modified entry
            // differs from the fixed value checked here, the flag is set to true. setupInboxData
            // can then load the inbox without a full sync. The pattern has no regex
            // metacharacters, so matches works as an exact comparison.
            if (Preferences.getFirstDataSaveComplete() == false && !BusinessTable.lastModifiedEntry().matches("2010-01-01")) {
                Preferences.setFirstDataSaveComplete(true);
            }
            setupInboxData();
        } else {
            // In the waiting case, inbox setup is deferred until a WaitingDialogClosed event
            // arrives.
            WaitingActivity.launch(this);
        }
        if (GcmRegistrationHelper.shouldRegister(this)) {
            Intent mIntent = new Intent(this, RegistrationIntentService.class);
            startService(mIntent);
        }
        Analytics.setUserDetail("Location_Permission", true);
        Analytics.setUserDetail("Notification_Permission", true);

        AppMaintenance.initialize(this);
        String email = Preferences.getEmail();
        String adID = Preferences.getAdvertisingID();
        // The tracker identity is set only when both email and advertising ID are non-empty; any
        // exception is reported and ignored.
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(adID)) {
            try {
                TilTracker.getInstance().setUserIdentity(email, adID);
            } catch (Exception e) {
                Analytics.onExceptionThrown(e);
            }
        }

    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        firstBanner = (BannerView) findViewById(R.id.first_banner);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pageIndicatorContainer = (LinearLayout) findViewById(R.id.page_indicator_container);
        coordinatorRoot = (RelativeLayout) findViewById(R.id.coordinator_root);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        // A toolbar location tap first needs network access and then a true result from
        // checkAndRequestLocationPermission. Code 1003 is the request code that
        // onRequestPermissionsResult handles.
        findViewById(R.id.location_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationTapped = true;
                AnalyticsUtils.logHomeScreenActivityForUserTaps("Location_Toolbar");
                if (Functions.isNetworkAvailable(getContext())) {
                    if (PermissionUtils.checkAndRequestLocationPermission(InboxActivity.this, 1003)) {
                        // When location is available the place picker opens with code 4; otherwise
                        // a Google location client is built and connected instead.
                        if (AndroidUtils.isLocationAvailable(InboxActivity.this)) {
                            UIUtils.openPlacePicker(InboxActivity.this, 4);
                        } else {
                            mGoogleClientUtils = GoogleClientUtils.getInstance(InboxActivity.this);
                            mGoogleClientUtils.getGoogleLocationClient(InboxActivity.this, true, false);
                            mGoogleClientUtils.connect();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        locationProgress = (ProgressBar) findViewById(R.id.location_progress);
        locationExpand = (ImageView) findViewById(R.id.location_expand);
    }

    public void loadInboxFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Flushes earlier transactions before the replace. commitAllowingStateLoss does not throw
        // if state was already saved, which matters because this can run from a delayed runnable.
        fragmentManager.executePendingTransactions();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        inboxFragment = InboxFragment.newInstance();
        fragmentTransaction.replace(R.id.inbox_fragment, inboxFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // This first banner load uses only the persistent store, with a null remote source;
        // BannerUpdateReceiver later reloads with the remote service.
        BannerDataManagerImpl dataManager = new BannerDataManagerImpl(null, new BannerPersistentStoreImpl(this));
        bannerPresenter.loadBanners(dataManager);
    }

    @Override
    public void onBackPressed() {
        // Gives the inbox fragment the first chance to consume back.
        if (inboxFragment != null && inboxFragment.canHandleBack()) {
            inboxFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Banners are dropped while the fragment or its adapter is missing. For example, lists of 3
     * then 4 banners go to setBanners and then updateBanners; a following list of 1 goes to
     * onBannersRefreshed, which resets the flag.
     */
    @Override
    public void onBannersLoaded(List<BannerItem> banners) {
        if (inboxFragment != null && inboxFragment.bannerAdapter != null) {
            if (banners.size() > 1) {
                if (!multipleBannersShown) {
                    multipleBannersShown = true;
                    inboxFragment.bannerAdapter.setBanners(banners);
                } else {
                    inboxFragment.bannerAdapter.updateBanners(banners);
                }
            } else {
                multipleBannersShown = false;
                onBannersRefreshed(banners);
            }
        }
    }

    /**
     * Always replaces the whole list and clears multipleBannersShown, so the next multi-banner
     * list goes through setBanners again.
     */
    @Override
    public void onBannersRefreshed(List<BannerItem> banners) {
        multipleBannersShown = false;
        if (inboxFragment != null && inboxFragment.bannerAdapter != null) {
            inboxFragment.bannerAdapter.setBanners(banners);
        }
    }

    /**
     * Shows the stored locality only when a location is stored and the locality is not blank. A
     * locality of "  " with a stored location still shows the choose-location text.
     */
    private void updateLocationTitle() {
        String note = WelraroSingleton.INSTANCE.getLastKnownLocationLocality();
        if (WelraroSingleton.INSTANCE.getUserLocation() != null && note != null && !note.trim().isEmpty())
            toolbarTitle.setText(note);
        else
            toolbarTitle.setText(R.string.choose_location_text);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-arms the location refresh only when a location is already stored.
        if (WelraroSingleton.INSTANCE.getUserLocation() != null) {
            locationRefreshPending = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without permission it shows the permission snackbar. If the stored location needs
        // reverse geocoding, it geocodes that location with this activity as the callbacks.
        // Otherwise it falls back to requestLocationUpdates, which has its own gate.
        if (!PermissionUtils.hasLocationPermission(this)) {
            showLocationPermissionSnackbar();
        } else if (WelraroSingleton.INSTANCE.shouldReverseGeoCodeLocation()) {
            showLocating();
            new ReverseGeoCodeCurrentLocation(this, this, WelraroSingleton.INSTANCE.getUserLocation()).execute();
        } else {
            requestLocationUpdates();
        }
        // Both receivers are registered on every start and released in onStop.
        registerSyncReceiver();
        registerBannerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Banner auto-scroll stops here and restarts in
        // onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(walletUpdateReceiver);
        if (bannerPager != null) bannerPager.stopAutoScroll();
    }

    /**
     * Listens for local broadcasts with the intent_wallet_update action.
     */
    private BroadcastReceiver walletUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWalletBalance();
        }
    };

    /**
     * With no wallet details, the spinner shows and the balance is hidden and not clickable. With
     * details, the balance is rounded by Math.round, so 49.5 shows as 50 and 49.4 as 49. Nothing
     * happens until the menu views exist.
     */
    private void updateWalletBalance() {
        final WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
        boolean hasWallet = walletDetails != null;

        if (walletBalanceText != null) {
            walletProgress.setVisibility(hasWallet ? View.GONE : View.VISIBLE);
            walletBalanceParent.setVisibility(hasWallet ? View.VISIBLE : View.GONE);
            walletBalanceParent.setClickable(hasWallet);
            if (hasWallet) {
                walletBalanceText.setText(getString(R.string.menu_wallet_balance, Math.round(walletDetails.getBalance())));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The balance is refreshed before the receiver is registered, so an update missed while
        // paused is still shown.
        updateWalletBalance();

        LocalBroadcastManager.getInstance(this).registerReceiver(walletUpdateReceiver, new IntentFilter("intent_wallet_update"));

        // The title is updated only when the locality is non-empty, no request is pending, the
        // title differs from the locality and the title is not the locating text.
        String note = WelraroSingleton.INSTANCE.getLastKnownLocationLocality();
        if (!TextUtils.isEmpty(note)) {
            String locating = getString(R.string.locating);
            if (!locationRequestPending && !note.equals(toolbarTitle.getText()) && !toolbarTitle.getText().equals(locating))
                updateLocationTitle();
        }
        ContextHolder.setContext(this);
        Notifications.clearAll(this);
        Analytics.initUserData();

        // The check avoids registering twice if onResume runs again before onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Consumes a permission grant from onRequestPermissionsResult: it connects a new Google
        // location client and shows the locating state.
        if (locationPermissionGranted) {
            locationPermissionGranted = false;
            mGoogleClientUtils = GoogleClientUtils.getInstance(this);
            mGoogleClientUtils.getGoogleLocationClient(this, true, true);
            showLocating();
            locationRequestPending = true;
            mGoogleClientUtils.connect();
        }

        if (pendingLocationUpdates) {
            pendingLocationUpdates = false;
            requestLocationUpdates();
        }

        if (bannerPager != null) bannerPager.startAutoScroll();

        // A stored deep link is cleared before use so it opens only once. It launches only if some
        // activity resolves it; otherwise an error dialog is shown.
        String deeplinkUri = WelraroSingleton.INSTANCE.getDeeplinkUri();
        if (!StringUtils.isEmpty(deeplinkUri)) {
            WelraroSingleton.INSTANCE.clearDeeplinkUri();
            Intent sender = new Intent();
            sender.setData(Uri.parse(deeplinkUri));
            sender.setAction(Intent.ACTION_VIEW);
            if (getPackageManager().queryIntentActivities(sender, 0).size() > 0) {
                startActivity(sender);
            } else {
                UIUtils.showDeeplinkErrorDialog(this);
            }
        } else {
            // The manufacturer dialog is considered only when no deep link is pending, and it is
            // shown at most once because of the stored flag.
            String manufacturer = Build.MANUFACTURER;
            if (!Preferences.hasShownMiErrorDialog() && manufacturer.toLowerCase().matches("xiaomi")) {
                Preferences.setShownMiErrorDialog(true);
                XiaomiDialogHelper.show(this);
            }
        }
    }

    /**
     * Handled by EventBus on the posting thread, because of the onEvent name; it opens
     * OTPActivity.
     */
    public void onEvent(FatalError event) {
        OTPActivity.start(this);
    }

    /**
     * Any upgrade state other than 1 triggers onUpgradeComplete.
     */
    public void onEvent(DbUpgradeEvent event) {
        if (event.getState() != 1)
            onUpgradeComplete();
    }

    /**
     * Delivered on the main thread. It either finishes the activity or, for a user not waiting and
     * not yet entered, reports entry once before setting up inbox data.
     */
    public void onEventMainThread(WaitingDialogClosed event) {
        if (event.shouldCloseApp()) {
            finish();
        } else {
            if (!User.hasEnteredOnce() && !User.isStatusWaiting()) {
                SyncUserService.start(this, SyncUserService.TYPE_PUT_ENTERING);
                User.setHasEnteredOnce(true);
            }
            setupInboxData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume. The static sync listener is cleared so the
        // service holds no reference to this screen.
        EventBus.getDefault().unregister(this);
        SyncDataService.dataSyncListener = null;
        // The sync receiver is unregistered only if it was registered, and its state goes back to
        // 0 so a later start can register again.
        if (syncReceiver != null && syncReceiverState > 0) {
            unregisterReceiver(syncReceiver);
            syncReceiverState = 0;
        }
        if (mGoogleClientUtils != null) mGoogleClientUtils.disconnect();
        // Releases the banner receiver most recently registered by onStart.
        if (bannerReceiver != null) unregisterReceiver(bannerReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag stands in for isDestroyed inside dismissAnimationAndLoad on API levels below
        // JELLY_BEAN_MR1.
        activityDestroyed = true;
        bannerPresenter.detachView();
    }

    @Override
    public void onUpgradeComplete() {
        // Refreshes the inbox if it is loaded, then reinitialises the analytics user data.
        refreshFragment();
        Analytics.initUserData();
    }

    /**
     * Waits 5000 ms, then lets the animation finish over 2000 ms before the inbox loads.
     * refreshFragment acts at once on any fragment that already exists.
     */
    public void onSyncSuccess() {
        refreshPending = true;
        dismissAnimationAndLoad(5000);
        refreshFragment();
    }

    /**
     * Retry checks the network again, shows the animation dialog and restarts a full sync or a
     * tasks-only sync, depending on the first-save flag. Without network it shows an error dialog
     * instead.
     */
    public void onSyncFailure() {
        if (animationDialog != null) animationDialog.dismiss();
        Functions.showErrorDialog(
                this,
                getString(R.string.error),
                getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Functions.isNetworkAvailable(InboxActivity.this)) {
                            Preferences.setPersonaliseMessageShown(true);
                            showAnimationDialog();
                            if (!Preferences.getFirstDataSaveComplete()) {
                                SyncDataService.syncAllFromStart(InboxActivity.this);
                            } else {
                                SyncDataService.syncTasksFromStart(InboxActivity.this);
                            }
                        } else {
                            Functions.showErrorDialog(
                                    InboxActivity.this,
                                    getString(R.string.error_personalization),
                                    getString(R.string.ok),
                                    null);
                        }
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // The wallet views are looked up inside the menu item's action view and then filled from
        // the current wallet state.
        FrameLayout walletContainer = (FrameLayout) menu.findItem(R.id.action_wallet_balance).getActionView();
        walletProgress = (ProgressBar) walletContainer.findViewById(R.id.progress);
        walletBalanceParent = (RelativeLayout) walletContainer.findViewById(R.id.menu_wallet_balance_parent);
        walletBalanceText = (TextView) walletContainer.findViewById(R.id.menu_wallet_balance_value);

        walletBalanceParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logHomeScreenActivityOnWalletIconTapped();
                AddToWalletActivity.launch(InboxActivity.this);
            }
        });

        updateWalletBalance();

        profileMenuItem = menu.findItem(R.id.action_profile);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The profile item opens ProfileActivity; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_profile) {
            AnalyticsUtils.logHomeScreenActivityForUserTaps("Profile");
            ProfileActivity.start(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    private void refreshFragment() {
        if (inboxFragment != null) inboxFragment.refresh();
    }

    /**
     * A missing syncResult extra defaults to 2 and is treated as failure; 0 means success, and
     * every other value is ignored. For example, an intent with no extra shows the retry dialog.
     */
    private class SyncResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("syncResult", 2);
            switch (result) {
                case 0:
                    onSyncSuccess();
                    break;
                case 2:
                    onSyncFailure();
                    break;
            }
        }
    }

    private class BannerUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads banners through both the remote service and the local store.
            bannerPresenter.loadBanners(new BannerDataManagerImpl(new BannerServiceImpl(), new BannerPersistentStoreImpl(InboxActivity.this)));
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reuses a single dialog instance, shown under the AnimationDialog tag.
     */
    private void showAnimationDialog() {
        if (animationDialog == null)
            animationDialog = new AnimationDialogFragment();
        animationDialog.show(getSupportFragmentManager(), "AnimationDialog");
    }

    /**
     * When no animation dialog exists, nothing is scheduled, so the inbox is not loaded from here.
     */
    private void dismissAnimationAndLoad(int delay) {
        if (animationDialog != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animationDialog != null) {
                        animationDialog.finishAnimation(2000, new Runnable() {
                            @Override
                            public void run() {
                                if (animationDialog != null) {
                                    // dismiss throws IllegalStateException once state is saved;
                                    // the fallback dismisses without saving state.
                                    try {
                                        animationDialog.dismiss();
                                    } catch (IllegalStateException e) {
                                        animationDialog.dismissAllowingStateLoss();
                                    }
                                }
                                // isDestroyed exists only from JELLY_BEAN_MR1, so older devices
                                // use activityDestroyed. The fragment is not loaded after
                                // destruction.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    if (!isDestroyed()) {
                                        loadInboxFragment();
                                        updateTempUserId();
                                    }
                                } else {
                                    if (!activityDestroyed) {
                                        loadInboxFragment();
                                        updateTempUserId();
                                    }
                                }
                                // The questions of favourite tasks go to the profile tracker only
                                // when at least one favourite exists.
                                ArrayList<Task> favourites = (ArrayList<Task>) TaskTable.getAllFavouriteTasks();
                                if (favourites.size() > 0) {
                                    ArrayList<String> questions = new ArrayList<>(favourites.size());
                                    for (Task task : favourites) {
                                        questions.add(task.getQuestion());
                                    }
                                    AnalyticsTrackers.shared.profileTracker.setAttribute("Preselected_Favourites", questions);
                                }
                            }
                        });
                    }
                }
            }, delay);
        }

    }

    public void updateTempUserId() {
        // Runs only when a temporary user ID exists and has not been synced. It sends user_id and
        // temp_user_id with API.AUTHORIZATION; success marks the ID as synced, and failure marks
        // it unsynced so a later call retries.
        if (Preferences.getTempUserId() != null && !Preferences.getIsTempUserSync()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("user_id", new JsonPrimitive(Preferences.getUserId()));
            jsonObject.add("temp_user_id", new JsonPrimitive(Preferences.getTempUserId()));
            Constants.getRestAdapter(SDKValues.getApiBase()).create(UpdateUserIdService.class).updateUserId(API.AUTHORIZATION, jsonObject, new retrofit.Callback() {
                @Override
                public void success(Object response, Response error) {
                    // The untyped Retrofit callback receives the body as an Object, which is cast
                    // to JsonObject; the Response parameter here is named error.
                    JsonObject jsonObject = (JsonObject) response;
                    onTempUserUpdated(jsonObject, error);
                }

                public void onTempUserUpdated(JsonObject jsonObject, Response error) {
                    Preferences.setIsTempUserSync(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    Preferences.setIsTempUserSync(false);
                }
            });
        }
    }

    private void setupInboxData() {
        // Interests verified and a finished first save mean the inbox loads at once. Otherwise a
        // network connection is needed to start or follow a sync.
        if (Preferences.isInterestVerified() && Preferences.getFirstDataSaveComplete()) {
            loadInboxFragment();
            if (!Preferences.getIsTempUserSync()) {
                updateTempUserId();
            }
        } else {
            if (Functions.isNetworkAvailable(InboxActivity.this)) {
                Preferences.setPersonaliseMessageShown(true);
                refreshPending = false;

                // First make sure data sync is running.
                // If its not, then need to start it from the beginning.
                if (!SyncDataService.isSyncRunning()) {
                    if (!Preferences.getFirstDataSaveComplete()) {
                        SyncDataService.syncAllFromStart(InboxActivity.this);
                    } else {
                        SyncDataService.syncTasksFromStart(InboxActivity.this);
                    }
                }
                // Now check if data sync is running, and if it is, register a receiver and show a dialog.
                if (SyncDataService.getSyncStatus() != 1) {
                    if (SyncDataService.isSyncRunning()) {
                        registerSyncReceiver();
                        showAnimationDialog();
                    }
                }

            } else {
                // Offline, it shows an error dialog and loads nothing.
                Functions.showErrorDialog(
                        InboxActivity.this,
                        getString(R.string.error_personalization),
                        getString(R.string.ok),
                        null
                );
            }
        }
    }

    /* Location listener functions */
    @Override
    public void resolutionRequired() {
        // If this activity was locating, the title falls back to the choose-location text and the
        // spinner hides before resolution is offered.
        if (locationRequestPending) {
            locationRequestPending = false;
            toolbarTitle.setText(R.string.choose_location_text);
            hideLocating();
        }
        requestLocationResolution();
        Analytics.log("Location_Bar_Shown").addPair("Reason", "GPS_Off").isKpi().send();
    }

    /**
     * hideLocating restores only the icons, so callers must set the title themselves.
     */
    private void showLocating() {
        toolbarTitle.setText(R.string.locating);
        locationProgress.setVisibility(View.VISIBLE);
        locationExpand.setVisibility(View.GONE);
    }

    private void hideLocating() {
        locationProgress.setVisibility(View.GONE);
        locationExpand.setVisibility(View.VISIBLE);
    }

    public void requestLocationResolution() {
        // Acts only when no location is stored. After a permission grant it starts resolution
        // directly once; otherwise it shows a snackbar whose Enable action starts it.
        if (WelraroSingleton.INSTANCE.getUserLocation() == null) {
            if (resolutionPending) {
                resolutionPending = false;
                mGoogleClientUtils.startResolution();
            } else {
                locationSnackbar = Snackbar.make(coordinatorRoot, R.string.enable_location_snackbar, Snackbar.LENGTH_LONG)
                        .setAction("Enable", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mGoogleClientUtils.startResolution();
                                Analytics.log("Location_Bar_Tapped").isKpi().send();
                                AnalyticsUtils.logHomeScreenActivityForUserTaps("Location_Snackbar");
                            }
                        });
                locationSnackbar.show();
                AnalyticsUtils.logHomeScreenActivityForAppInitiatedEvents("Location_Snackbar_Shown");
            }
        }
    }

    @Override
    public void locationUpdated(Location location) {
        // Stores the new location and clears the refresh flag. The spinner is hidden for a request
        // this activity started or when reverse geocoding is flagged, and the client is
        // disconnected because one fix is enough.
        WelraroSingleton.INSTANCE.setShouldRefreshLocation(false);
        WelraroSingleton.INSTANCE.setUserLocation(this, location);
        updateLocationTitle();
        Analytics.log("Location_Updated").addPair("Method", "Automatic").isKpi().send();

        if (locationRequestPending) {
            locationRequestPending = false;
            hideLocating();
        } else if (WelraroSingleton.INSTANCE.shouldReverseGeoCodeLocation()) {
            hideLocating();
        }
        if (mGoogleClientUtils != null) mGoogleClientUtils.disconnect();
    }

    @Override
    public void locationFailed() {
        // updateLocationTitle runs before nullifyLocation, so it still reads the previously stored
        // location.
        if (locationRequestPending) {
            locationRequestPending = false;
            toolbarTitle.setText(R.string.choose_location_text);
            hideLocating();
        } else {
            updateLocationTitle();
        }
        WelraroSingleton.INSTANCE.nullifyLocation();
        if (mGoogleClientUtils != null) mGoogleClientUtils.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1003 is handled here, and a grant needs exactly one granted result. The flags
        // set here are consumed by onResume and requestLocationResolution.
        if (requestCode == 1003) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationPermissionGranted = true;
                resolutionPending = true;
                // The place picker opens right after the grant only if location is available and
                // the grant came from a toolbar tap.
                if (AndroidUtils.isLocationAvailable(this)) {
                    if (locationTapped) {
                        UIUtils.openPlacePicker(this, 4);
                    }
                }
                AnalyticsUtils.logPermissionsActivity("Location", "Permission_Granted");
            } else {
                // When no rationale should be shown, the denial is logged as permanent and
                // settings open unless the first-run rationale check says otherwise; otherwise the
                // snackbar is shown again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AnalyticsUtils.logPermissionsActivity("Location", "Permission_Denied_Permanently");
                    if (!Preferences.isFirstRunRationale(InboxActivity.class.getSimpleName()))
                        UIUtils.openPermissionSettings(this, "Location");
                } else {
                    AnalyticsUtils.logPermissionsActivity("Location", "Permission_Denied");
                    showLocationPermissionSnackbar();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The Enable action requests the permission with code 1003, which onRequestPermissionsResult
     * handles.
     */
    private void showLocationPermissionSnackbar() {
        locationSnackbar = Snackbar.make(coordinatorRoot, R.string.enable_location_snackbar, Snackbar.LENGTH_LONG)
                .setAction("Enable", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.logPermissionsActivity("Location", "Permission_Asked");
                        PermissionUtils.requestLocationPermission(InboxActivity.this, 1003);
                        AnalyticsUtils.logHomeScreenActivityForUserTaps("Location_Snackbar");
                    }
                });
        locationSnackbar.show();
        AnalyticsUtils.logHomeScreenActivityForAppInitiatedEvents("Location_Snackbar_Shown");
    }

    private void requestLocationUpdates() {
        // Creates the Google client lazily on first use. It connects only when
        // locationRefreshPending is armed and the singleton asks for a refresh, then clears the
        // flag.
        if (mGoogleClientUtils == null) {
            mGoogleClientUtils = GoogleClientUtils.getInstance(this);
            mGoogleClientUtils.getGoogleLocationClient(this, true, true);
        }
        if (locationRefreshPending && WelraroSingleton.INSTANCE.shouldRefreshLocation()) {
            locationRefreshPending = false;
            showLocating();
            locationRequestPending = true;
            mGoogleClientUtils.connect();
        }
    }

    private void registerSyncReceiver() {
        // setupInboxData and onStart both call this. For example, when onCreate's setup registers
        // and sets the state to 1, onStart skips registering again.
        if (syncReceiverState == 0) {
            syncReceiverState++;
            IntentFilter intentFilter = new IntentFilter("co.welraro.sdk.syncdataservice");
            syncReceiver = new SyncResultReceiver();
            registerReceiver(syncReceiver, intentFilter);
        }
    }

    private void registerBannerReceiver() {
        // A new receiver is created on each call, and onStop unregisters that latest instance.
        IntentFilter intentFilter = new IntentFilter("co.welraro.banners.available");
        bannerReceiver = new BannerUpdateReceiver();
        registerReceiver(bannerReceiver, intentFilter);
    }
}
