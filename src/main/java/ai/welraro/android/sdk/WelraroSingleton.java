/*
 * Process-wide holder for session state: last known location, the online flag, voice and TTS
 * flags, the business open in messaging, the one-time inbox flag, and replaceable service slots.
 * Marking the user online, or storing a new location while logged in, sends a user update through
 * performUser2. Its success path may save the username, set the MQTT URL and connect, start a
 * one-time offline reminder sync, and refresh the cached User from the response.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.BaseApiResponse;
import ai.welraro.android.sdk.data.api.User2Response;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.form.FormCache;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.DialogView;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ImageLoader2;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton. The four service slots all start on one NoOpWelraroApi, and the
 * package-private setters replace them during setup.
 */
@Keep
public enum WelraroSingleton {
    /**
     * A single enum constant gives exactly one instance per class loader, created by the JVM on
     * first access.
     */
    INSTANCE;

    private Location lastKnownUserLocation;
    private boolean userOnline;
    private boolean isVoiceEnabled;
    private boolean useNativeTTS;
    /**
     * Starts true and stays true until setShouldRefreshLocation changes it.
     */
    private boolean shouldRefreshLocation = true;
    /**
     * Guards setInboxInitialized so the Inbox_Launched event is sent at most once per process.
     */
    private boolean isInboxInitialized;

    private Business currentBusinessInMessaging;

    private NoOpWelraroApi api = new NoOpWelraroApi();
    private ImageLoader2 imageService;
    private ExtensionApi extensionApi;
    private ExtCommunicationApi extCommunicationApi;
    private DialogView offlineBotService;

    /**
     * The same object is assigned to four differently typed fields, so NoOpWelraroApi must
     * implement ExtensionApi, ImageLoader2, ExtCommunicationApi and DialogView.
     */
    WelraroSingleton() {
        extensionApi = api;
        imageService = api;
        extCommunicationApi = api;
        offlineBotService = api;
    }

    public Business getCurrentBusinessInMessaging() {
        return currentBusinessInMessaging;
    }

    /**
     * Clears only the current business; location, flags and service slots keep their values.
     */
    public void clearAll() {
        currentBusinessInMessaging = null;
    }

    public ExtensionApi getExtensionApi() {
        return extensionApi;
    }

    public ImageLoader2 getImageService() {
        return imageService;
    }

    public DialogView getOfflineBotService() {
        return offlineBotService;
    }

    public Location getUserLocation() {
        return lastKnownUserLocation;
    }

    public boolean isUserOnline() {
        return userOnline;
    }

    public void nullifyLocation() {
        lastKnownUserLocation = null;
    }

    public void setCurrentBusinessInMessaging(Business business) {
        currentBusinessInMessaging = business;
    }

    void setExtensionAPI(ExtensionApi extensionApi) {
        this.extensionApi = extensionApi;
    }

    void setImageService(ImageLoader2 imageService) {
        this.imageService = imageService;
    }

    public void setOfflineBotService(DialogView offlineBotService) {
        this.offlineBotService = offlineBotService;
    }

    public void setShouldRefreshLocation(boolean value) {
        shouldRefreshLocation = value;
    }

    public void setUseNativeTTS(boolean useNativeTTS) {
        this.useNativeTTS = useNativeTTS;
    }

    /**
     * Converts a LatLng into a Location with the provider "fromPlacePicker" and the current time.
     * Because the time is non-zero, the private overload keeps it. A null LatLng is ignored.
     */
    public void setUserLocation(LatLng location) {
        if (location != null) {
            Location locationObj = new Location("fromPlacePicker");
            locationObj.setLatitude(location.latitude);
            locationObj.setLongitude(location.longitude);
            locationObj.setTime(Calendar.getInstance().getTimeInMillis());
            setUserLocation(locationObj);
        }
    }

    /**
     * The location must be non-null, because getTime() is read here before the private overload
     * checks for null.
     */
    public void setUserLocation(Location location) {
        setUserLocation(location, location.getTime());
    }

    /**
     * The address text goes into WelraroCache before the coordinates are parsed. Non-numeric text
     * such as "12,97" makes parseDouble throw, and then no location is stored. The new Location
     * has time 0, so the private overload stamps it with the current time.
     */
    public void setUserLocation(String oldAddressText, String formattedAddress, String latitude, String longitude) {
        WelraroCache.INSTANCE.setCurrentUserAddress(formattedAddress);
        Location location = new Location("fromAddress");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        setUserLocation(location);
    }

    public void setUserOnline(boolean isOnline) {
        userOnline = isOnline;
        // Only going online sends an update, with reminder sync allowed; going offline just
        // records the flag.
        if (isOnline) {
            performUser2(true);
        }
    }

    public void setVoiceEnabled(boolean enabled) {
        isVoiceEnabled = enabled;
    }

    void setExtCommunicationApi(ExtCommunicationApi extCommunicationApi) {
        this.extCommunicationApi = extCommunicationApi;
    }

    public ExtCommunicationApi getExtCommunicationApi() {
        return this.extCommunicationApi;
    }

    /**
     * Makes API call to update User information
     */
    public void performUser2(boolean shouldPerformSyncReminders) {

        // Only a successful response is handled. The failure callback is empty, so a failed
        // request changes nothing.
        performUser2(shouldPerformSyncReminders, new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (ValidationUtils.isResponseSuccessful(response)) {
                    final Context context = WelraroLib.getAppContext();
                    BaseApiResponse responseObject = response.body();
                    // The response's data payload is decoded with the shared Gson into
                    // User2Response.
                    User2Response userResponse = AppConfig.getInstance().getGson().fromJson(responseObject.getData(), User2Response.class);

                    // The stored username changes only when the response carries a non-empty one.
                    if (ValidationUtils.notNullNonEmpty(userResponse.getUserName())) {
                        PrefUtils.setUsername(context, userResponse.getUserName());
                    }

                    // The MQTT URL from the response is saved and a connection is opened only when
                    // no URL is stored yet. An existing URL is never replaced here.
                    boolean shouldResetMqtt = !ValidationUtils.notNullNonEmpty(PrefUtils.getMqttUrl(context));
                    if (shouldResetMqtt) {
                        PrefUtils.setMqttUrl(context, userResponse.getMqttUrl());
                        MqttConnection.getInstance(context).connect(PrefUtils.getUsername(context));
                    }

                    // The sync runs only if it has never completed before and the caller allowed
                    // it. Location-triggered updates pass false, so they never start it.
                    if (!PrefUtils.hasSyncedOfflineReminderOnce(context) && shouldPerformSyncReminders) {
                        WelraroSingleton.INSTANCE.getExtensionApi().performOfflineReminderSync();
                    }
                    User updatedUser = getUpdatedUserFromUser2IfNeeded(WelraroCache.INSTANCE.getUser(), context, userResponse);
                    if (updatedUser != null) {
                        WelraroCache.INSTANCE.setUser(updatedUser);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The one-argument overload passes its flag here. For example, setUserOnline(true) adds
     * online=true, while a location change (false) sends the plain user params.
     */
    public void performUser2(boolean isUserOnline, retrofit2.Callback<BaseApiResponse> apiCallback) {
        Map<String, Object> params = UserRequests.buildUserParams(WelraroCache.INSTANCE.getUser());
        if (isUserOnline) {
            params.put("online", true);
        }
        // The params, a default HTTP client and the callback are handed to
        // UserRequests.injectAuthHash, so the request is sent and the response routed from there.
        UserRequests.injectAuthHash(params, HttpClientFactory.createDefaultClient(), apiCallback);
    }

    /**
     * Returns a new User only when a field differs from the cache, and null otherwise, including
     * when the cached user is null. For example, a cached name "A" and a response name "B" give a
     * user named "B". A null or empty name or email in the response never clears the cached value,
     * while the OTP flag is copied in either direction.
     */
    User getUpdatedUserFromUser2IfNeeded(User cachedUser, Context context, User2Response user2Response) {
        boolean shouldUpdateUser = false;
        User.Builder userBuilder = new User.Builder(cachedUser);

        if (cachedUser != null) {
            if (ValidationUtils.notNullNonEmpty(user2Response.getName())
                    && !user2Response.getName().equals(cachedUser.getName())) {
                userBuilder.name(user2Response.getName());
                shouldUpdateUser = true;
            }
            if (ValidationUtils.notNullNonEmpty(user2Response.getEmail())
                    && !user2Response.getEmail().equals(cachedUser.getEmail())) {
                userBuilder.email(user2Response.getEmail());
                shouldUpdateUser = true;
            }
            if (user2Response.isOtpVerified() != cachedUser.isOtpVerified()) {
                userBuilder.otpVerified(user2Response.isOtpVerified());
                shouldUpdateUser = true;
            }
        }

        if (shouldUpdateUser) {
            return userBuilder.build();
        }
        return null;
    }

    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    public boolean shouldRefreshLocation() {
        return shouldRefreshLocation;
    }

    public boolean shouldUseNativeTTS() {
        return useNativeTTS;
    }

    public void setInboxInitialized(String source) {
        // Only the first call sends the event. Later calls are ignored whatever source they pass.
        if (!isInboxInitialized) {
            isInboxInitialized = true;
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("App_Initiated_Events", "Inbox_Launched");
            AnalyticsManager.sendEvent(source, properties);
        }
    }

    /**
     * Any non-null location clears FormCache, and a time of 0 is replaced with now. The update is
     * sent without reminder sync and only while a user is logged in.
     */
    private void setUserLocation(Location location, long time) {
        if (location != null) {
            FormCache.clearCache();
            if (time == 0) {
                location.setTime(Calendar.getInstance().getTimeInMillis());
            }
            lastKnownUserLocation = location;
            if (WelraroLib.isUserLoggedIn()) {
                performUser2(false);
            }
        }
    }

}
