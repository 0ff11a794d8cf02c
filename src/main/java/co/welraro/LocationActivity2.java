package co.welraro;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.location.LocationUtils;
import co.welraro.analytics.AnalyticsManager2;
import co.welraro.util.AnalyticsTracker;
import co.welraro.util.LocationHelper;
import co.welraro.util.StubTracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Base class for activities using Google Location API. Checks the location settings, asks the user
 * to turn them on when needed and reports the detected location.
 *
 * Override onLocationDetected to do further processing if any.
 */
public abstract class LocationActivity2 extends BaseToolbarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

    /**
     * Identifies the location-settings dialog result in onActivityResult.
     */
    private final static int REQUEST_CHECK_SETTINGS = 0x111;
    protected LocationRequest locationRequest;
    protected LocationSettingsRequest settingsRequest;
    protected GoogleApiClient apiClient;
    private Location lastLocation;
    /**
     * Set once a last known location is found, so that onResult does not request further updates.
     */
    boolean hasInitialLocation;

    /**
     * Called when no location could be obtained; result is true when the user declined to turn on location settings.
     */
    protected abstract void onLocationAvailabilityChecked(boolean result);

    /**
     * Looks up the address of the location (when a geocoder is present) and then reports the location.
     * @param location Location Discovered
     */
    void processLocation(final Location location) {
        // Without a geocoder backend, the location is reported directly. The looked-up address is
        // discarded, and onLocationDetected runs on both success and failure.
        if(!Geocoder.isPresent()) {
            onLocationDetected(location);
            return;
        }
        LocationHelper.getAddressFromLocation(getApplicationContext(), location, new Callback<Address>() {
            @Override
            public void success(Address address) {
                onLocationDetected(location);
            }

            @Override
            public void failure(WelraroException e) {
                onLocationDetected(location);
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(apiClient != null && apiClient.isConnected()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // A null last location leaves hasInitialLocation false, so a satisfied settings check
            // will then request a fresh update.
            if(lastLocation != null) {
                hasInitialLocation = true;
                processLocation(lastLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reported with false, since this is not the user declining location settings.
        onLocationAvailabilityChecked(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHECK_SETTINGS) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The user turned location on, so a single update is now requested.
                requestLocationUpdates();
                break;
            case Activity.RESULT_CANCELED:
                onLocationAvailabilityChecked(true); //In case the user chooses not to turn on location
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        processLocation(lastLocation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nulling the client makes later onConnected and requestLocationUpdates calls skip their
        // work. startLocationFlow builds a new client.
        if(apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    protected void buildApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
    }

    protected void buildSettingsRequest() {
        LocationSettingsRequest.Builder settingsRequestBuilder = new LocationSettingsRequest.Builder();
        settingsRequestBuilder.addLocationRequest(locationRequest);
        settingsRequest = settingsRequestBuilder.build();
    }

    protected void checkLocationSettings() {
        LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest).setResultCallback(this);
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // The intervals barely matter because setNumUpdates(1) ends the request after the first
        // fix.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setNumUpdates(1); // One update is enough
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * The order is required. buildSettingsRequest reads locationRequest, and checkLocationSettings
     * needs both the client and the settings request.
     */
    protected void startLocationFlow() {
        buildApiClient();
        createLocationRequest();
        buildSettingsRequest();
        checkLocationSettings();
        apiClient.connect();
    }

    /**
     * Callers must have checked the location permission beforehand; the lint check is suppressed
     * here.
     */
    @SuppressLint("MissingPermission")
    protected void requestLocationUpdates() {
        if(apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    protected void onLocationDetected(Location location) {
        // Subclasses overriding this should call super so the location is stored in LocationUtils.
        StubTracker.trackEvent(this, "Location Detected");
        LocationUtils.setCurrentLocation(location);
        AnalyticsTracker.trackLocationUpdate();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        onLocationAvailabilityChecked(false);
    }

    /**
     * Callback for checkLocationSettings API
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();

        // Status codes other than the two handled below fall through to the default branch, and
        // are reported to onLocationAvailabilityChecked with false.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied.
                if(!hasInitialLocation)
                    requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied.
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    // The failure is logged and reported to onLocationAvailabilityChecked.
                    AnalyticsManager2.getSharedInstance().getAnalyticsCallback().logException(e);
                    onLocationAvailabilityChecked(false);
                }
                break;
            default:
                onLocationAvailabilityChecked(false);
                break;
        }
    }
}
