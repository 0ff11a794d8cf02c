/*
 * Obtains a device location through Google Play services and reports it to a LocationCallbacks
 * listener. A caller gets an instance, calls getGoogleLocationClient to set the listener and flags
 * and build the client, then calls connect. onConnected then either runs a location settings
 * check, which on success requests one update that is passed on for reverse geocoding, or requests
 * one high-accuracy update delivered to onLocationChanged. Failures reach the listener through
 * locationFailed. A settings problem either asks the listener to prompt or starts the system
 * resolution dialog at once.
 */
package co.welraro.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import co.welraro.sdk.common.Functions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GoogleClientUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set by the settings check; startResolution reads it, so it is null until a check has
     * returned.
     */
    private Status mStatus;
    /**
     * startResolution casts this to Activity, so resolution needs an activity context.
     */
    private Context mContext;
    private GoogleApiClient mClient;
    /**
     * Most paths call the listener without a null check, so getGoogleLocationClient must run
     * before connect.
     */
    private LocationCallbacks mListener;
    private static final int REQUEST_CODE_CHECK_SETTINGS = 3;
    /**
     * Static, so shared by every instance; checkForServices writes it and getRequestUpdates reads
     * it.
     */
    private static LocationRequest locationRequest;
    private boolean enableServices = false; //flag to decide whether to resolve services, default false
    private boolean mShowSnackbar = false; //flag for showing SnackBar instead of direct dialog, default false

    private GoogleClientUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns a new instance on each call; only locationRequest is shared between instances.
     */
    public static GoogleClientUtils getInstance(Context context) {
        return new GoogleClientUtils(context);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs once the client is connected; the flag set in getGoogleLocationClient picks the
        // path.
        if (enableServices) {
            checkForServices();
        } else {
            fetchLocation();
        }
    }

    /**
     * On suspension or failure the listener hears of it, and a still-connected client is released.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mListener.locationFailed();
        if (mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mListener.locationFailed();
        if (mClient.isConnected()) {
            mClient.disconnect();
        }
    }


    /*
     * initialises google client api
     */
    public void getGoogleLocationClient(LocationCallbacks listener, boolean shouldEnableServices, boolean shouldShowSnackbar) {
        // Each call replaces the listener and flags, but the client is built only on the first
        // call; nothing connects until connect is called.
        mListener = listener;
        enableServices = shouldEnableServices;
        mShowSnackbar = shouldShowSnackbar;

        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }


    /*
     * checks for location availability services
     * called if enableServices is true
     */
    private void checkForServices() {
        // Asks for one update at balanced power accuracy; setNumUpdates(1) stops delivery after
        // the first fix, so the 30 s and 5 s intervals mostly inform the settings check.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setNumUpdates(1);
        LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown without a "never" choice, so it can appear each
        // time.
        locationSettingsRequestBuilder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(mClient, locationSettingsRequestBuilder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                mStatus = locationSettingsResult.getStatus();
                switch (mStatus.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Settings are fine, so the update is requested, provided the client is
                        // still connected.
                        if (mClient != null && mClient.isConnected())
                            getRequestUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // With the snackbar flag the listener decides when to prompt and can later
                        // call startResolution; otherwise the system dialog starts at once.
                        if (mShowSnackbar) {
                            mListener.resolutionRequired();
                        } else {
                            startResolution();
                        }
                        break;
                }
            }
        });
    }

    public Location getLastKnownLocationOfUser() {
        Location location = null;
        // Without location permission it returns null and tells the listener nothing; with
        // permission the listener also gets the last fix, or locationFailed if there is none.
        if (PermissionUtils.hasLocationPermission(mContext)) {
            location = LocationServices.FusedLocationApi.getLastLocation(mClient);

            if (location != null) {
                mListener.locationUpdated(location);
            } else {
                mListener.locationFailed();
            }
        }
        return location;
    }

    /*
     * fetch location from either network or gps
     * called if enableServices is false
     */
    public void fetchLocation() {
        // This local request hides the static field and asks for one high-accuracy fix, delivered
        // to onLocationChanged through this listener.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);
        boolean isAvailable = false;

        // Without location permission the method returns without telling the listener.
        if (PermissionUtils.hasLocationPermission(mContext)) {
            // A null availability counts as unavailable, which reports locationFailed.
            if (LocationServices.FusedLocationApi.getLocationAvailability(mClient) != null) {
                isAvailable = LocationServices.FusedLocationApi.getLocationAvailability(mClient).isLocationAvailable();
            }

            if (isAvailable) {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            mClient, locationRequest, this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.locationFailed();
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.locationFailed();
                }
            }
        }

    }

    /*
     * connects the client if it isn't connected yet, otherwise requests a single
     * location update and reverse geocodes the result
     */
    public void getRequestUpdates() {
        // An unconnected client is only connected here; onConnected then routes by the
        // enableServices flag instead of coming straight back.
        if (mClient != null && !mClient.isConnected()) {
            connect();
        } else {
            try {
                // The callback removes itself after the first result or an unavailable report, so
                // at most one location is forwarded.
                LocationServices.FusedLocationApi.requestLocationUpdates(mClient, locationRequest, new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        // An empty result reports failure; otherwise the first location goes, with
                        // the listener, to ReverseGeoCodeCurrentLocation.
                        if (locationResult.getLocations().size() == 0) {
                            mListener.locationFailed();
                        } else {
                            Location location = locationResult.getLocations().get(0);
                            new ReverseGeoCodeCurrentLocation(mContext, mListener, location).execute();
                        }
                        if (mClient != null && mClient.isConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
                        }
                    }

                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        super.onLocationAvailability(locationAvailability);
                        // Unavailability ends the request after reporting failure, as an empty
                        // result does.
                        if (!locationAvailability.isLocationAvailable()) {
                            mListener.locationFailed();
                            if (mClient != null && mClient.isConnected()) {
                                LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
                            }
                        }
                    }
                }, Looper.myLooper());
            } catch (SecurityException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.locationFailed();
                }
            }
        }
    }

    /**
     * Does nothing if the client is missing or already connected.
     */
    public void connect() {
        if (mClient != null && !mClient.isConnected()) {
            mClient.connect();
        }
    }

    //disconnect the client.
    public void disconnect() {
        // Removes this instance as a location listener before disconnecting, so a pending
        // fetchLocation update is dropped.
        if (mClient != null && mClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
            mClient.disconnect();
        }
    }

    public void startResolution() {
        try {
            // Needs mStatus from a RESOLUTION_REQUIRED check and an Activity context; the outcome
            // returns to that activity's onActivityResult with request code 3.
            mStatus.startResolutionForResult((Activity) mContext, REQUEST_CODE_CHECK_SETTINGS);
        } catch (IntentSender.SendIntentException e) {
            Functions.logD(this, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // One-shot: the fix, or a failure when it is null, goes to the listener, and then this
        // listener is removed.
        if (mListener != null) {
            if (location != null) {
                mListener.locationUpdated(location);
            } else {
                mListener.locationFailed();
            }
        }
        if (mClient != null && mClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
        }
    }
}
