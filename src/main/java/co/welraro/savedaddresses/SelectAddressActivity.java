/*
 * Lets the user pick an address on a map and hands it back to the calling activity as its result.
 * The map camera's target is the selection: each time the camera stops, the target goes to
 * AddressHelper for lookup, and AddressHelper answers through the AddressView callbacks, which
 * swap between the address text, the progress bar and the select button. GoogleClientUtils is
 * connected in onResume and disconnected in onPause, and its first location update centers the map
 * on the user. A place search result moves the camera, and that place is resolved directly, so the
 * camera idle that follows is skipped. The select button returns AddressHelper's query result with
 * RESULT_OK, but only once an address has been loaded and resolved.
 */
package co.welraro.savedaddresses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.welraro.R;
import co.welraro.address.AddressHelper;
import co.welraro.fab.FloatingActionButton;
import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.GoogleClientUtils;
import co.welraro.sdk.utils.LocationCallbacks;
import co.welraro.sdk.utils.PermissionUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.view.address.AddressView;

import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import in.raveesh.customtype.TextView;

public class SelectAddressActivity extends WelraroActivity implements View.OnClickListener, LocationCallbacks, AddressView,
        GoogleMap.OnCameraIdleListener, OnMapReadyCallback {

    /**
     * Last known location, read only when the my-location button is tapped.
     */
    private Location userLocation = null;
    private String previousAddress;
    private TextView addressText;
    private ProgressBar progressIndicator;
    private ImageButton selectButton;
    /**
     * Address from the most recent successful lookup, with its coordinates overwritten by latLng;
     * this is what the select button returns.
     */
    private Address selectedAddress;
    /**
     * Camera target at the latest idle, or the coordinates of a place picked in search.
     */
    private LatLng latLng;
    /**
     * Name of a searched place, used once when formatting the next loaded address and then set
     * back to null.
     */
    private String placeName;
    private AddressHelper addressHelper;
    /**
     * Set when a search result is being resolved directly; the next onCameraIdle clears it instead
     * of starting a lookup.
     */
    private boolean ignoreCameraIdle = false;
    private GoogleClientUtils googleClientUtils;
    private GoogleMap map;
    /**
     * True until the first location update has centered the map, or until the activity pauses
     * while search is open.
     */
    private boolean trackLocation = true;
    /**
     * Must be true, together with a non-null selectedAddress, before the select button returns a
     * result.
     */
    private boolean addressResolved;
    private FloatingActionButton myLocationButton;
    private LatLng previousLatLng;
    /**
     * Cleared on a permission denial or a cancelled request code 3; while false, onResume does not
     * connect the location client.
     */
    private boolean locationPermissionGranted = true;
    /**
     * Guards against opening the place search twice; it is reset by onActivityResult and when
     * opening search fails.
     */
    private boolean searchOpen = false;
    /**
     * Makes locationFailed do its work only once, until a location update that centers the map
     * resets it.
     */
    private boolean locationFailedFlag = false;
    public static void start(Activity activity, int requestCode,
                             LatLng previousLatLng,
                             String previousFormattedAddress) {
        // Both extras are added together or not at all, so onCreate sees either both previous
        // values or neither.
        Intent intent = new Intent(activity, SelectAddressActivity.class);
        if (previousLatLng != null && previousFormattedAddress != null) {
            intent.putExtra("previousLatLng", previousLatLng);
            intent.putExtra("previousFormattedAddress", previousFormattedAddress);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset on every result, cancelled ones included, so tapping the address box opens search
        // again.
        searchOpen = false;
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 3:
                    // Permission is checked again before requesting updates, because
                    // requestUpdates uses the location client created in onResume.
                    if (PermissionUtils.hasLocationPermission(this)) {
                        requestUpdates();
                    }
                    break;
                case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    // Results without coordinates, or with a blank address, are ignored and the
                    // map stays where it is.
                    if (place.getLatLng() != null && place.getAddress() != null && !place
                            .getAddress().toString().trim()
                            .isEmpty()) {
                        placeName = place.getName().toString();
                        // The selected place is resolved below, so the next camera idle
                        // must not trigger another address lookup.
                        ignoreCameraIdle = true;
                        latLng = place.getLatLng();
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15f));
                        addressHelper.resolvePlace(place);
                        AnalyticsUtils.logAddressActivity("Address_Search_Result_Tapped",
                                "Address_Map_View",
                                "-1");
                    }
                    break;
            }
        }

        // A cancelled request code 3 clears the permission flag, so later onResume calls skip
        // connecting the location client.
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 3:
                    locationPermissionGranted = false;
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_select_address);
        // Previous location, given when editing an address
        if (getIntent().hasExtra("previousLatLng")) {
            previousLatLng = getIntent().getParcelableExtra("previousLatLng");
            previousAddress = getIntent().getStringExtra("previousFormattedAddress");
        }
        // The helper is attached before the map is requested, because camera idle callbacks call
        // resolveAddress on it.
        addressHelper = new AddressHelper();
        addressHelper.attachView(this);
        initViews();
        initToolbar();
        MapFragment mapFragment =
                (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then map is null, which locationUpdated and
        // onResume check for.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Marks the result as cancelled before leaving, so the caller gets no address.
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addressHelper.detachView();
    }

    @Override
    public void onMapReady(GoogleMap readyMap) {
        map = readyMap;
        map.clear();
        // With no previous point, the camera starts on a fixed point at zoom 4; when editing, it
        // starts at zoom 15 on the previous point.
        if (previousLatLng == null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 4));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(previousLatLng, 15));
        }
        // Request code 2 is handled in onRequestPermissionsResult. If permission is already held,
        // the location dot is shown but the map's own button stays off, because the custom
        // floating button is used instead.
        if (PermissionUtils.checkAndRequestLocationPermission(this, 2)) {
            readyMap.setMyLocationEnabled(true);
            readyMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
        // The idle after the first camera move resolves that point; when the target equals
        // previousLatLng, onAddressLoaded keeps showing previousAddress.
        map.setOnCameraIdleListener(this);
    }

    private void initViews() {
        addressText = (TextView) findViewById(R.id.address_text);
        progressIndicator = (ProgressBar) findViewById(R.id.progress_indicator);
        findViewById(R.id.address_container).setOnClickListener(this);
        selectButton = (ImageButton) findViewById(R.id.select_address_btn);
        myLocationButton = (FloatingActionButton) findViewById(R.id.imageButtonMylocation);
        myLocationButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        // Hide the my-location button while location permission is missing.
        if (!PermissionUtils.hasLocationPermission(this)) {
            myLocationButton.setVisibility(View.INVISIBLE);
        }
        // The caller's text is shown right away, but select still needs selectedAddress, which
        // only a completed lookup sets.
        if (previousAddress != null) {
            addressText.setText(previousAddress);
            addressResolved = true;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_address_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // region LocationCallbacks interface
    @Override
    public void locationUpdated(Location location) {
        // A location already held by WelraroSingleton is not replaced.
        if (WelraroSingleton.INSTANCE.getUserLocation() == null) {
            WelraroSingleton.INSTANCE.setUserLocation(this, location);
        }
        // A working location makes the my-location button usable again after locationFailed or
        // resolutionRequired hid it.
        myLocationButton.setVisibility(View.VISIBLE);
        // We don't want the user's address to be resolved in case we were given a previous lat lng.
        // Also, when the map has already been centered at the user's current location, no need to
        // repeat this operation.
        if (previousLatLng == null && trackLocation && map != null) {
            // A lookup starts right away for the user's position, and the camera idle after the
            // animation calls resolveAddress again with the camera target.
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            addressHelper.resolveAddress(latLng);
            // Clearing the flag lets a later failure run its handling again.
            locationFailedFlag = false;
            trackLocation = false;
        }
        // Later location updates should center the map, so the previous lat-lng is cleared.
        if (previousLatLng != null) {
            previousLatLng = null;
        }
    }

    @Override
    public void locationFailed() {
        // Only the first failure in a row hides the button and shows the unavailable text. If a
        // last known location exists, the camera moves there, and the idle that follows resolves
        // it.
        if (!locationFailedFlag) {
            locationFailedFlag = true;
            myLocationButton.setVisibility(View.INVISIBLE);
            addressResolved = false;
            onAddressUnavailable();
            Location location = null;
            if (googleClientUtils != null) {
                location = googleClientUtils.getLastKnownLocationOfUser();
            }

            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        }
    }

    @Override
    public void resolutionRequired() {

        // Without permission nothing happens; with it, the my-location button is hidden while the
        // client starts its resolution.
        if (PermissionUtils.hasLocationPermission(this)) {
            myLocationButton.setVisibility(View.INVISIBLE);
            if (googleClientUtils != null) {
                googleClientUtils.startResolution();
            }
        }
    }

    @Override
    public void onAddressLoadStarted() {
        // Select is disabled during a lookup, so a stale address cannot be returned halfway
        // through.
        selectButton.setEnabled(false);
        addressText.setVisibility(View.INVISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddressLoaded(Address address) {
        addressResolved = true;
        // When the point is still the one being edited, the caller's formatted text is kept and
        // written into the helper instead of being formatted again.
        if (previousLatLng != null && previousLatLng.equals(latLng)) {
            addressText.setText(previousAddress);
            addressHelper.setFormattedAddress(previousAddress);
        } else {
            // placeName is used only for the first address loaded after a search, so later camera
            // moves format without it.
            addressText.setText(addressHelper.formatAddress(placeName, address));
            placeName = null;
        }
        addressText.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        selectedAddress = address;
        // The map point replaces the lookup's coordinates, so the returned address sits exactly
        // where the camera is centered.
        if (latLng != null) {
            selectedAddress.setLatitude(latLng.latitude);
            selectedAddress.setLongitude(latLng.longitude);
        }

        // If the lookup gave no postal code, the address is formatted without a place name and a
        // postal code is pulled from that text.
        if (this.selectedAddress.getPostalCode() == null || this.selectedAddress.getPostalCode()
                .isEmpty()) {
            // Look for a pincode in the formatted address
            String s = addressHelper.extractPostalCode(addressHelper.formatAddress(null, this.selectedAddress));
            this.selectedAddress.setPostalCode(s);
        }
        selectButton.setEnabled(true);
    }

    @Override
    public void onAddressUnavailable() {
        // Select stays enabled, but with addressResolved false a tap only shows the "Please select
        // location" toast.
        addressResolved = false;
        addressText.setText(getResources().getString(R.string.address_unavailable_text));
        addressText.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        selectButton.setEnabled(true);
    }
    // endregion

    // region OnClickListener interface
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageButtonMylocation:
                // Without a connected client or a last known location, the tap does nothing and
                // logs nothing.
                userLocation = googleClientUtils != null ? googleClientUtils.getLastKnownLocationOfUser() : null;
                if (userLocation != null) {
                    LatLng latlng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                    // Skipping the animation when the camera is already there avoids a camera move
                    // and the lookup its idle would start.
                    if (!latlng.equals(map.getCameraPosition().target)) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
                    }
                    AnalyticsUtils.logAddressActivity("My_Location_Tapped",
                            "Address_Map_View",
                            "-1");
                }
                break;

            case R.id.address_container:
                // A second tap before the search returns is ignored.
                if (!searchOpen) {
                    searchOpen = true;
                    openPlaceSearch();
                    AnalyticsUtils.logAddressActivity("Address_Searchbox_Tapped",
                            "Address_Map_View",
                            "-1");
                }
                break;

            case R.id.select_address_btn:
                // Both conditions are needed: addressResolved can be true from the previous
                // address while selectedAddress is still null.
                if (addressResolved && selectedAddress != null) {
                    Intent intent = new Intent();
                    intent.putExtra("query_result", addressHelper.toQueryResult(selectedAddress));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    AnalyticsUtils.logAddressActivity("Area_Selected",
                            "Address_Map_View",
                            "-1");
                } else {
                    Toast.makeText(this, "Please select location", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    // endregion

    // region Activity overrideables
    @Override
    protected void onResume() {
        super.onResume();
        // Without permission, or after a denial recorded in the flag, the map location layer and
        // the location client are left alone.
        if (!locationPermissionGranted || !PermissionUtils.hasLocationPermission(this)) {
            return;
        }
        // On the first resume the map may not be ready yet; onMapReady enables the location layer
        // in that case.
        if (map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
        // A client is fetched and connected on each resume and disconnected in onPause, so updates
        // arrive only while the activity is in front.
        googleClientUtils = GoogleClientUtils.getInstance(this);
        googleClientUtils.getGoogleLocationClient(this, true, true);
        googleClientUtils.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the place search has opened, location updates no longer move the map or resolve an
        // address.
        if (searchOpen) {
            trackLocation = false;
        }
        if (googleClientUtils != null) {
            googleClientUtils.disconnect();
        }
    }
    // endregion

    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Opens the place autocomplete screen, biased to bounds from Constants; its result arrives in
     * onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    void openPlaceSearch() {
        try {
            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(0).build();
            LatLngBounds latLngBounds = new LatLngBounds(Constants.SOUTHWEST_INDIA_BOUND,
                    Constants.SOUTHWEST_INDIA_BOUND);
            Intent intent = new PlaceAutocomplete.IntentBuilder(1)
                    .setBoundsBias(latLngBounds)
                    .setFilter(autocompleteFilter)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

        } catch (GooglePlayServicesRepairableException |
                com.google.android.gms.common.GooglePlayServicesNotAvailableException exception) {
            com.a.a.a_2.a(exception);
            // If opening fails, searchOpen is reset so the address box can be tapped again.
            searchOpen = false;
        }
    }

    // region Activity callbacks
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Permission counts as granted only when exactly one result comes back and it is
                // granted.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                    AnalyticsUtils.logPermissionsActivity("Location",
                            "Permission_Granted");
                } else {
                    locationPermissionGranted = false;
                    // A denial with no rationale to show is logged as permanent, and permission
                    // settings are opened unless Preferences reports a first-run rationale for
                    // this class name.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AnalyticsUtils.logPermissionsActivity("Location",
                                "Permission_Denied_Permanently");
                        if (!Preferences
                                .isFirstRunRationale(SelectAddressActivity.class.getSimpleName())) {
                            UIUtils.openPermissionSettings(this, "Location");
                        }
                    } else {
                        AnalyticsUtils.logPermissionsActivity("Location",
                                "Permission_Denied");
                    }
                }
                break;
            default:
                // Any other request code is passed to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void requestUpdates() {
        // Relies on googleClientUtils having been set in onResume; it is called after request code
        // 3 returns OK and permission is confirmed.
        googleClientUtils.getRequestUpdates();
    }
    // endregion

    @Override
    public void onCameraIdle() {
        // latLng is updated even when the lookup is skipped, so it always matches the camera
        // target after an idle.
        latLng = map.getCameraPosition().target;
        // ignoreCameraIdle will be set to true when an auto complete place has been selected.
        // In this case, it is acceptable to use the latLng set previously.
        if (!ignoreCameraIdle) {
            addressHelper.resolveAddress(latLng);
        } else {
            ignoreCameraIdle = false;
        }
    }

}
