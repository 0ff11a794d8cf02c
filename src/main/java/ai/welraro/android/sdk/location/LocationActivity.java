/*
 * Obtains one device location, stores it in WelraroSingleton and finishes with RESULT_OK. onCreate
 * builds the location request and settings request, then checks settings if fine location is
 * already allowed; onStart connects apiClient, and onConnected tries the cached last fix. When
 * settings are satisfied, updates start unless a cached fix already set locationFound. If settings
 * need changing, a resolution dialog runs under request code 1. Every fix goes through
 * fetchLocality, which stops updates, reverse-geocodes and saves. A denied permission,
 * unresolvable settings, a failed connection or a missing Geocoder finishes the activity without a
 * result.
 */
package ai.welraro.android.sdk.location;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationActivity extends SdkBaseActivity implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener {

  protected GoogleApiClient apiClient;
  protected LocationRequest locationRequest;
  protected LocationSettingsRequest locationSettingsRequest;

  private Location lastLocation;
  AlertDialog progressDialog;
  private FusedLocationProviderClient fusedLocationClient;
  /**
   * Set only when a cached fix was found, and read by checkLocationSettings to skip starting
   * updates.
   */
  boolean locationFound;

  /**
   * Routes fused-provider updates into the same path the LocationListener interface uses.
   */
  private LocationCallback locationCallback = new LocationCallback() {
    @Override
    public void onLocationResult(LocationResult locationResult) {
      onLocationChanged(locationResult.getLastLocation());
    }
  };

  private boolean hasLocationPermission() {
    return (ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Reads locationRequest, so it must run after createLocationRequest, as it does in onCreate.
   */
  protected void buildLocationSettingsRequest() {
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(locationRequest);
    locationSettingsRequest = builder.build();
  }

  @SuppressLint("MissingPermission")
  protected void startLocationUpdates() {
    if (hasLocationPermission()) {
      UIUtils.setProgressDialogMessage(progressDialog, getString(StringRes.fetching_location));
      fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    } else {
      // Request code 2 is the location permission request
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onConnected(Bundle bundle) {
    if (hasLocationPermission()) {
      // Tries the last known fix first. A null result (no cached fix) or a failed task only shows
      // the dialog, and the fix then comes from the updates that checkLocationSettings starts.
      fusedLocationClient.getLastLocation()
          .addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
              if (task.isSuccessful()) {
                lastLocation = task.getResult();
                if (lastLocation != null) {
                  // Set before the settings check completes, so that checkLocationSettings does
                  // not also start updates when a cached fix was already found.
                  locationFound = true;
                  fetchLocality(lastLocation);
                } else {
                  showProgressDialog();
                }
              } else {
                showProgressDialog();
              }
            }
          });
    } else {
      // Without permission the cached fix is skipped; a grant leads to checkLocationSettings, and
      // its updates supply the fix.
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  /**
   * No location can be obtained without the client, so the activity closes.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    finish();
  }

  protected void checkLocationSettings() {
    LocationServices.getSettingsClient(this)
        .checkLocationSettings(locationSettingsRequest)
        .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
          @Override
          public void onComplete(Task<LocationSettingsResponse> task) {
            try {
              // Throws ApiException when the device settings do not meet locationRequest.
              task.getResult(ApiException.class);
              // All location settings are satisfied. The client can initialize
              // location requests here.
              if (!locationFound) {
                startLocationUpdates();
              }
            } catch (ApiException exception) {
              handleResolutionError(exception);
            }
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    final String TAG = "LocationActivity";

    // Only the settings resolution started in handleResolutionError is handled; any other request
    // code or result code is ignored.
    switch (requestCode) {
      // Request code 1 is the location settings resolution
      case 1:
        switch (resultCode) {
          case Activity.RESULT_OK:
            LogUtils.logD(TAG, "User agreed to make required location settings changes.");
            startLocationUpdates();
            break;
          case Activity.RESULT_CANCELED:
            LogUtils.logD(TAG, "User chose not to make required location settings changes.");
            finish();
            break;
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.welraro_activity_location);
    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    // Zero animation ids turn off the transition animation when this activity opens.
    overridePendingTransition(0, 0);
    // The dialog is created and shown before anything else, so later steps only change its
    // message.
    progressDialog = UIUtils.showProgressDialog
            (this, getString(StringRes.checking_location_permission_setting), true);
    buildGoogleApiClient();
    createLocationRequest();
    buildLocationSettingsRequest();
    // Without permission the settings check waits until onConnected has requested the permission
    // and the user has granted it.
    if (hasLocationPermission()) {
      checkLocationSettings();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UIUtils.dismissProgressDialog(this, progressDialog);
    fusedLocationClient.removeLocationUpdates(locationCallback);
  }

  @Override
  public void onLocationChanged(Location location) {
    lastLocation = location;
    fetchLocality(location);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first result is read because this activity requests one permission at a time. An
    // empty array, as when the request is interrupted, takes the denial path.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      checkLocationSettings();
    } else {
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
          android.Manifest.permission.ACCESS_FINE_LOCATION)) {
        // When no rationale would be shown and this is not the first run for this class name, the
        // user is sent to the settings prompt; every answer still finishes the activity.
        if (!PrefUtils.isFirstRunRationale(this, LocationActivity.class.getSimpleName())){
          // User has previously denied request with Don't Ask Again. Show Settings.
          UIUtils.getPermissionSettings(this, "Location", new AsyncListener<Boolean>() {
            @Override
            public void onResponse(Boolean settingsAction) {
              if (settingsAction) {
                finish();
              } else {
                finish();
              }
            }
          });

        }else{
          finish();
        }

      } else {
        // User denied
        finish();
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Connecting leads to onConnected, which is where the cached fix is tried.
    apiClient.connect();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (apiClient.isConnected()) {
      apiClient.disconnect();
    }
  }

  protected void createLocationRequest() {
    locationRequest = new LocationRequest();
    locationRequest.setInterval(5000L);
    locationRequest.setFastestInterval(1000L);
    // A single update is enough because the activity finishes after the first fix; the intervals
    // bound how soon that update arrives.
    locationRequest.setNumUpdates(1);
    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
  }

  public static void launch(Activity activity) {
    Intent intent = new Intent(activity, LocationActivity.class);
    // Started without a result callback, so callers read the location from WelraroSingleton.
    activity.startActivity(intent);
  }

  private void showProgressDialog() {
    // Guards against showing a dialog while the activity is finishing.
    if (!isFinishing() && progressDialog != null) {
      progressDialog.show();
    }
  }

  protected synchronized void buildGoogleApiClient() {

    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
    // This activity receives the connect and failure callbacks, so onConnected and
    // onConnectionFailed drive the flow.
    builder.addConnectionCallbacks(this);
    builder.addOnConnectionFailedListener(this);
    builder.addApi(LocationServices.API);
    apiClient = builder.build();
  }

  /**
   * The dialog is dismissed before finish so it does not outlive the activity's window.
   */
  void saveLocationAndFinish(Location location) {
    WelraroSingleton.INSTANCE.setUserLocation(location);
    UIUtils.dismissProgressDialog(this, progressDialog);
    setResult(RESULT_OK);
    finish();
  }

  private void handleResolutionError(ApiException exception) {
    int statusCode = exception.getStatusCode();
    // Only RESOLUTION_REQUIRED can be fixed by the user, and exceptions with that status are
    // ResolvableApiException, which is what makes the cast hold. If sending the intent fails, the
    // error is logged and the activity stays open with its dialog.
    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
      try {
        ((ResolvableApiException) exception).startResolutionForResult(this, 1);
      } catch (IntentSender.SendIntentException e) {
        AnalyticUtils.logException(e);
      }
    } else {
      finish();
    }
  }

  void fetchLocality(final Location location) {
    if (!Geocoder.isPresent()) {
      AnalyticUtils.logException(new WelraroException(getString(StringRes.geocoder_not_available)));
      finish();
      return;
    }

    UIUtils.setProgressDialogMessage(progressDialog, getString(StringRes.fetching_locality));
    // Stopping updates here keeps a later fix from starting a second geocoding lookup and a second
    // finish.
    if (fusedLocationClient != null) {
      fusedLocationClient.removeLocationUpdates(locationCallback);
    }
    // Asks for at most one address. Both outcomes save the raw location and discard the Address,
    // so a geocoding failure never blocks the result.
    LocationUtils.getAddressFromLocationAsync(getApplicationContext(), location, 1, new Callback<Address>() {
      @Override
      public void success(Address data) {
        saveLocationAndFinish(location);
      }

      @Override
      public void failure(WelraroException e) {
        saveLocationAndFinish(location);
      }
    });
  }
}
