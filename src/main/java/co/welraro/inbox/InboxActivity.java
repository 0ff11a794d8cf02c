/*
 * Home screen that lists inbox channels, shows the user's name and profile photo, and drives the
 * inherited location flow. onCreate redirects unauthenticated users, binds views, creates the
 * presenter, and starts the location flow when permission and device location allow. Each onResume
 * may restart that flow, then opens any pending deep link from DeepLinkHolder and reloads the
 * profile photo if the stored URL changed. DeepLinkHolder's enabled flag ties these together:
 * onLocationDetected clears it, so after a location is found, later resumes restart the flow only
 * while no current location is known.
 */
package co.welraro.inbox;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.extensions.inbox.InboxView;
import ai.welraro.android.sdk.location.LocationUtils;
import ai.welraro.android.sdk.util.PermissionUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.welraro.DeepLinkHolder;
import co.welraro.GlideRequestBuilder;
import co.welraro.GlideProvider;
import co.welraro.WelraroPrefs;
import co.welraro.LocationActivity2;
import co.welraro.R;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.util.AppUtils;
import co.welraro.util.DeviceUtils;
import co.welraro.util.StringUtils2;
import co.welraro.util.UiUtils;
import co.welraro.view.activity.ProfileActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InboxActivity extends LocationActivity2 implements InboxView.OnItemClickListener,InboxContract.InboxNavigator {

    private InboxView inboxView;
    private CircleImageView profileImage;
    private Drawable defaultProfileDrawable;
    /**
     * Photo URL last handed to Glide; onResume compares the stored URL against it and reloads only
     * when it changed.
     */
    private String lastProfilePhoto;

    /**
     * Sends a Home_Screen_Activity event whose User_Taps value names the tapped element, for
     * example "Profile".
     */
    private void sendTapEvent(String eventName) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("User_Taps", eventName);
        AnalyticsManager.sendEvent("Home_Screen_Activity", metadata);
    }

    private void initViews() {
        inboxView = findViewById(R.id.inbox_view);
        inboxView.setOnItemClickListener(this);
        // toolbar is an inherited field. It must be assigned here, before onCreate passes it to
        // setSupportActionBar.
        toolbar = findViewById(R.id.toolbar);

        TextView userName = findViewById(R.id.user_name);
        User user = WelraroLib.getUser();
        // Shows the welcome string when the SDK has no user.
        if (user != null) {
            userName.setText(user.getFirstName());
        } else {
            userName.setText(R.string.welcome);
        }

        findViewById(R.id.profile_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTapEvent("Profile");
                ProfileActivity.start(InboxActivity.this);
            }
        });

        profileImage = findViewById(R.id.user_profile_image);
        // Loaded once and reused as the Glide placeholder in both onCreate and onResume.
        defaultProfileDrawable = ContextCompat.getDrawable(this, R.drawable.ic_profile_photo_default);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppUtils.redirectUnauthenticated(this, getIntent().getExtras(),"inbox");
        // Must run before setSupportActionBar, which needs the toolbar, and before the Glide load,
        // which needs profileImage and the placeholder drawable.
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final String userId = WelraroPrefs.getUserId(this);
        final String username = WelraroPrefs.getUsername(this);
        new InboxPresenter(this,username,userId);
        AnalyticsManager.setUserDetail("Location_Permission", PermissionUtils.hasLocationPermission(this));
        // Below Marshmallow, location permission is granted at install, so only device location
        // availability is checked. From Marshmallow on, the runtime permission must already be
        // held.
        if(!DeviceUtils.isMarshmallowOrHigher() || PermissionUtils.hasLocationPermission(this)) {
            if(DeviceUtils.isLocationAvailable(this))
                startLocationFlow();
        }

        // Recorded so that onResume can skip reloading an unchanged photo.
        lastProfilePhoto = WelraroPrefs.getProfilePhoto(InboxActivity.this);
        GlideRequestBuilder<Drawable> glideRequestBuilder = GlideProvider.getGlideApi(this)
                .load(lastProfilePhoto);
        glideRequestBuilder.placeholderDrawable(defaultProfileDrawable);
        glideRequestBuilder.into(profileImage);

    }

    @Override
    public boolean onItemClick(String channel, int position) {
        // Position 0 of rechargechannel returns false without opening a chat. Any other item opens
        // a chat with the business that DataHelper maps the channel to, with source "Inbox", and
        // returns true. channel must not be null.
        if (channel.equals("rechargechannel") && position == 0) {
            return false;
        } else {
            WelraroMessagingActivity.startChat(this, DataHelper.getBusiness(channel).getId(), "Inbox");
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one;
        // onCreate, including its redirect check, does not run again for it.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        inboxView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inboxView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inboxView.onResume();
        // Makes the options menu rebuild each time the screen comes back.
        supportInvalidateOptionsMenu();

        Location currentLocation = LocationUtils.getCurrentLocation();

        // Restarts location when the deep-link flag is still set or no location has been detected
        // yet. For example, onCreate and the first resume may both start the flow; once
        // onLocationDetected has stored a location and cleared the flag, later resumes skip it.
        if(DeepLinkHolder.INSTANCE.getEnabled() || (currentLocation == null)) {
            if (PermissionUtils.hasLocationPermission(InboxActivity.this)) {
                if (DeviceUtils.isLocationAvailable(InboxActivity.this)) {
                    startLocationFlow();
                }
            }
        }

        String deepLink = DeepLinkHolder.INSTANCE.getDeepLinkUri();

        if(!StringUtils2.isEmpty(deepLink)) {
            // Cleared before launching so the same link is not handled again on the next resume.
            DeepLinkHolder.INSTANCE.clearDeepLink();

            Intent deeplinkIntent = new Intent();
            Uri uri = Uri.parse(deepLink);
            deeplinkIntent.setData(uri);
            deeplinkIntent.setAction(Intent.ACTION_VIEW);
            // Checks that some activity can handle the ACTION_VIEW intent, because startActivity
            // throws ActivityNotFoundException when none can.
            List<ResolveInfo> resolvedArray = getPackageManager().queryIntentActivities(deeplinkIntent,0);

            if(resolvedArray.size()>0){
                startActivity(deeplinkIntent);
            } else if(StringUtils2.isEmpty(uri.getQueryParameter("metadata"))) {
                UiUtils.showBrokenDeeplinkDialog(this, R.string.deeplink_error, true);
            } else {
                UiUtils.showBrokenDeeplinkDialog(this,R.string.deeplink_channel_error, false);
            }
        }


        String imageUrl = WelraroPrefs.getProfilePhoto(this);
        // imageUrl comes from getProfilePhoto, which defaults to an empty string, so it is
        // compared directly with equals.
        if (!imageUrl.equals(lastProfilePhoto)) {
            lastProfilePhoto = imageUrl;
            GlideRequestBuilder<Drawable> glideRequestBuilder = GlideProvider.getGlideApi(this)
                    .load(lastProfilePhoto);
            glideRequestBuilder.placeholderDrawable(defaultProfileDrawable);
            glideRequestBuilder.into(profileImage);
        }
    }

    public static void start(Context context) {
        // Starts the screen with a plain intent that carries no extras.
        context.startActivity(new Intent(context, InboxActivity.class));
    }


    @Override
    protected void onLocationAvailabilityChecked(boolean result) {
    }

    @Override
    protected void onLocationDetected(Location location) {
        // super stores and tracks the location before the deep-link flag is cleared.
        super.onLocationDetected(location);
        DeepLinkHolder.INSTANCE.setEnabled(false);
    }

    @Override
    public boolean onBannerClick(BannerItem bannerItem) {
        return false;
    }
}
