/*
 * Map screen where the user pans the map, searches a place or jumps to their own location, and
 * returns the chosen point as an SDK Address. start launches it for a result, optionally seeded
 * with a previous point and text. onCreate requests a location from LocationActivity and loads the
 * map asynchronously; the location result sets userLatLng, which onResume uses to move the camera
 * and geocode. Each camera idle, search result or user-location move runs reverseGeocode, whose
 * listener fills the address text through showAddress. The select button returns toSdkAddress of
 * the last result under "intent_extra_query_result".
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.extensions.IdResources;
import ai.welraro.android.sdk.extensions.LayoutResources;
import ai.welraro.android.sdk.extensions.StringResources;
import ai.welraro.android.sdk.location.LocationActivity;
import ai.welraro.android.sdk.location.LocationUtils;
import ai.welraro.android.sdk.util.GeocodeListener;
import ai.welraro.android.sdk.util.PermissionUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectAddressActivity extends SdkBaseActivity implements View.OnClickListener,
        GoogleMap.OnCameraIdleListener, OnMapReadyCallback {

    /**
     * Request codes for LocationActivity and the Places autocomplete screen; onActivityResult
     * switches on them.
     */
    private static final int     LOCATION_SELECTOR_REQUEST_CODE = 3;
    private static final int     REQUEST_CODE_AUTOCOMPLETE      = 1;

    /**
     * Set when a search result animates the camera, so the next onCameraIdle skips one geocode,
     * because onPlaceSelected geocodes the place itself.
     */
    private              boolean     ignoreCameraIdle      = false;
    /**
     * True from a LocationActivity result until the next onPause; onResume acts on it once.
     */
    private              boolean     hasUserLocation       = false;
    /**
     * Guards against opening autocomplete twice; any activity result clears it.
     */
    private              boolean     searchInProgress      = false;
    /**
     * Select returns a result only while this is true and selectedAddress is set.
     */
    private              boolean     addressResolved;
    /**
     * Keeps onLocationUnavailable from repeating its work; onResume resets it when a user location
     * arrives.
     */
    private              boolean     locationUnavailable   = false;

    private GoogleMap map;
    /**
     * When set, this text is shown instead of the geocoder's; showAddress sets it from
     * previousFormattedAddress, and each new geocode result clears it.
     */
    private String overrideAddress = null;
    private TextView                    addressText;
    private ProgressBar                 progressIndicator;
    private FloatingActionButton        myLocationButton;
    private ImageButton                 selectButton;

    /**
     * Previous point and text passed to start; previousLatLng is cleared after its first use, so
     * later geocodes show their own text.
     */
    private LatLng  previousLatLng;
    private String  previousFormattedAddress;
    /**
     * Latest camera target or picked place; showAddress copies it onto the geocoded address.
     */
    private LatLng  selectedLatLng;
    private Address selectedAddress;
    /**
     * Place name from autocomplete, used once as the formatted text for the next shown address.
     */
    private String        searchQuery;
    private ReverseGeocodeTask geocodeTask;
    private LatLng             userLatLng;

    /**
     * Autocomplete place whose address is the fallback when the geocoder finds none; it is cleared
     * after each geocode result.
     */
    private Place selectedPlace;

    /*
        Extracts the first 6 digit number (the pincode) from the formatted address string,
        or returns an empty string when there is none.
     */
    private String extractPincode(String formattedAddress) {
        // For example, "Sector 7, 110075" gives "110075", and "1234567" gives "123456".
        Matcher matcher = Pattern.compile("(\\d{6})").matcher(formattedAddress);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    // Prefers the override address over the one formatted from the geocoded address.
    private String resolveAddressText(String formattedAddress, Address address) {
        // With an override set, both arguments are ignored, so callers passing null for
        // formattedAddress still get the override.
        return overrideAddress != null ? overrideAddress
                : LocationUtils.getFormattedAddress(formattedAddress, address);
    }

    public static void start(Activity activity, int requestCode, LatLng previousLatLng,
                             String previousFormattedAddress) {
        Intent intent = new Intent(activity, SelectAddressActivity.class);
        // Both extras are added only when both values are non-null; onCreate reads them only if
        // previousLatLng is present.
        if (previousLatLng != null && previousFormattedAddress != null) {
            intent.putExtra("previousLatLng", previousLatLng);
            intent.putExtra("previousFormattedAddress", previousFormattedAddress);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    private void showAddress(Address address) {
        // Marks the screen as holding a usable result for the select button.
        addressResolved = true;

        // While a previous location is still set, the previously confirmed text is kept and stored
        // as the override, so the first geocode does not replace it. Later geocodes show their own.
        if (previousLatLng != null) {
            addressText.setText(previousFormattedAddress);
            overrideAddress = previousFormattedAddress;
            previousLatLng = null;
        } else {
            // searchQuery is handed to LocationUtils as the formatted text and then cleared, so
            // only the address shown right after a search uses it.
            addressText.setText(resolveAddressText(searchQuery, address));
            searchQuery = null;
        }

        addressText.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);

        selectedAddress = address;

        // The returned coordinates are those of the camera target or picked place, not the
        // geocoder's own point.
        if (selectedLatLng != null) {
            selectedAddress.setLatitude(selectedLatLng.latitude);
            selectedAddress.setLongitude(selectedLatLng.longitude);
        }

        // Fills a missing postal code from the text that resolveAddressText gives, so an
        // override's pincode takes precedence over the geocoder's formatting; with no six-digit
        // run it becomes an empty string.
        if (selectedAddress.getPostalCode() == null || selectedAddress.getPostalCode().isEmpty()) {
            selectedAddress.setPostalCode(extractPincode(resolveAddressText(null, selectedAddress)));
        }

        selectButton.setEnabled(true);
    }

    private void onUserLocation(Location location) {
        // Only records the point; onResume moves the camera and geocodes it.
        userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        hasUserLocation = true;
    }

    private void reverseGeocode(final LatLng latLng) {
        // The select button stays disabled and the text hidden until showAddress or
        // showAddressUnavailable handles this request.
        showLoading();
        // Cancels the previous task before starting one for the latest point.
        cancelGeocode();

        Location location = new Location("Map");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        geocodeTask = new ReverseGeocodeTask(this, new GeocodeListener() {
            @Override public void onStart() {
            }

            @Override public void onAddressFound(Address address) {
                // Clears the override first, so showAddress uses this result's text unless a
                // previous point is still pending.
                overrideAddress = null;
                showAddress(address);
                // Cleared after use, so the place fallback applies only to the geocode that the
                // place started.
                selectedPlace = null;
            }

            @Override
            public void onNoAddress() {
                // With no geocoder result, a picked place supplies a one-line Address from its
                // address text. That address has no coordinates of its own; showAddress copies
                // selectedLatLng, which onActivityResult set before the geocode, onto it.
                if (selectedPlace != null) {
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, selectedPlace.getAddress().toString());
                    showAddress(address);
                } else {
                    showAddressUnavailable();
                }

                // Clears any override that showAddress just set, so on this path the previous text
                // does not persist.
                overrideAddress = null;
                selectedPlace = null;
            }

            @Override public void onCancelled() {
            }

            @Override public void onFinish() {
            }
        }, location);
        geocodeTask.execute();
    }

    private void onPlaceSelected(Place place) {
        selectedPlace = place;
        reverseGeocode(place.getLatLng());
    }

    private ai.welraro.android.sdk.extensions.data.models.Address toSdkAddress(
            Address address) {
        // Uses the same text as displayed; the pincode is cut out of it, while the pincode field
        // comes from the postal code. For example, "12 Main Rd, Pune 411001" gives the formatted
        // address "12 Main Rd, Pune ".
        String formattedAddress = resolveAddressText(null, address);
        String pincode          = extractPincode(formattedAddress);

        ai.welraro.android.sdk.extensions.data.models.Address sdkAddress =
                new ai.welraro.android.sdk.extensions.data.models.Address();
        sdkAddress.setArea(address.getSubLocality());
        sdkAddress.setCity(address.getLocality());
        sdkAddress.setCountry(address.getCountryName());
        sdkAddress.setFormattedAddress(
                pincode.isEmpty() ? formattedAddress : formattedAddress.replace(pincode, ""));
        sdkAddress.setPincode(address.getPostalCode());
        // Coordinates are stored as decimal strings, for example 18.52 becomes "18.52".
        sdkAddress.setLatitude(Double.toString(address.getLatitude()));
        sdkAddress.setLongitude(Double.toString(address.getLongitude()));
        sdkAddress.setState(address.getAdminArea());

        return sdkAddress;
    }

    private void bindViews() {
        addressText = (TextView) findViewById(IdResources.address_text);
        progressIndicator = (ProgressBar) findViewById(IdResources.progress_indicator);

        findViewById(IdResources.address_container).setOnClickListener(this);

        selectButton = (ImageButton) findViewById(IdResources.select_address_btn);
        myLocationButton = (FloatingActionButton) findViewById(IdResources.imageButtonMylocation);
        myLocationButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        // Without location permission the my-location button starts hidden; onResume shows it once
        // a user location arrives.
        if (!PermissionUtils.hasLocationPermission(this)) {
            myLocationButton.setVisibility(View.INVISIBLE);
        }
        // Shows the previous text right away; select still needs selectedAddress, which only
        // showAddress sets.
        if (previousFormattedAddress != null) {
            addressText.setText(previousFormattedAddress);
            addressResolved = true;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(StringResources.welraro_add_address);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void showLoading() {
        selectButton.setEnabled(false);
        addressText.setVisibility(View.INVISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    private void cancelGeocode() {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
    }

    /**
     * Leaves selectedAddress as it was but clears addressResolved, so select shows the toast
     * instead of returning an older address.
     */
    private void showAddressUnavailable() {
        addressResolved = false;
        addressText.setText(getResources().getString(StringResources.welraro_address_unavailable));
        addressText.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        selectButton.setEnabled(true);
    }

    private void onLocationUnavailable() {
        // Runs once until onResume resets the flag after a user location arrives.
        if (!locationUnavailable) {
            locationUnavailable = true;
            myLocationButton.setVisibility(View.INVISIBLE);
            addressResolved = false;
            showAddressUnavailable();
        }
    }

    void launchAutocomplete() {
        // Requests exactly the name, address and coordinates that onActivityResult and the
        // no-address fallback read, limited to LocationUtils.getDefaultLatLngBounds.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields)
                .setLocationRestriction(LocationUtils.getDefaultLatLngBounds())
                .build(this);
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
    }

    ////////////////////////////////////////////////////////////////////////////
    // OnMapReadyCallback
    ////////////////////////////////////////////////////////////////////////////
    @Override public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.clear();

        // The camera starts at the previous point, else at the user's location at zoom 15, else at
        // the LocationUtils default centre at zoom 4.
        if (previousLatLng == null && userLatLng == null) {
            this.map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(LocationUtils.getLatLngForCenterIndia(), 4.0f));
        } else if (previousLatLng != null) {
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(previousLatLng, 15.0f));
        } else {
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 15.0f));
        }

        // This idle listener drives every geocode that comes from map movement.
        this.map.setOnCameraIdleListener(this);
    }

    ////////////////////////////////////////////////////////////////////////////
    // GoogleMap.OnCameraIdleListener
    ////////////////////////////////////////////////////////////////////////////
    @Override public void onCameraIdle() {
        // Recorded even when the geocode is skipped, so showAddress writes this target into the
        // result.
        selectedLatLng = map.getCameraPosition().target;

        if (!ignoreCameraIdle) {
            reverseGeocode(selectedLatLng);
        } else {
            // The camera moved to a picked place, which is geocoded separately; skip this once.
            ignoreCameraIdle = false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Android lifecycle
    ////////////////////////////////////////////////////////////////////////////
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldReturnFromOnCreate()) {
            return;
        }
        setContentView(LayoutResources.welraro_activity_select_address);

        // start adds both extras together, so checking one is enough.
        if (getIntent().hasExtra("previousLatLng")) {
            previousLatLng = getIntent().getParcelableExtra("previousLatLng");
            previousFormattedAddress = getIntent().getStringExtra("previousFormattedAddress");
        }
        bindViews();
        setupToolbar();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                IdResources.map);
        mapFragment.getMapAsync(this);
        // Asks LocationActivity for a location once, when the screen is created. The result
        // reaches onActivityResult before onResume.
        startActivityForResult(new Intent(this, LocationActivity.class), LOCATION_SELECTOR_REQUEST_CODE);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Asks a pending geocode task to stop when the screen goes away.
        cancelGeocode();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation returns RESULT_CANCELED, then behaves like back.
            setResult(RESULT_CANCELED);

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onPause() {
        super.onPause();
        // Ensures onResume handles a location result only once; resuming after autocomplete does
        // not pull the camera back to the user.
        hasUserLocation = false;
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onResume() {
        super.onResume();

        // Shows the map's own location dot but keeps its built-in button off; myLocationButton
        // handles re-centring.
        if (PermissionUtils.hasLocationPermission(this) && map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }

        // If the map is not ready yet, only the geocode runs; onMapReady later picks userLatLng
        // because previousLatLng has been cleared here.
        if (hasUserLocation) {
            myLocationButton.setVisibility(View.VISIBLE);
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 15.0f));
            }

            reverseGeocode(userLatLng);
            locationUnavailable = false;

            // Clearing previousLatLng makes showAddress display this geocode's own text instead of
            // the previous one.
            if (previousLatLng != null) {
                previousLatLng = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancel, re-enables the address search tap.
        searchInProgress = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOCATION_SELECTOR_REQUEST_CODE:
                    onUserLocation(WelraroSingleton.INSTANCE.getUserLocation());
                    break;

                case REQUEST_CODE_AUTOCOMPLETE:
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    // Places without coordinates or with a blank address are ignored, and the map
                    // stays where it is.
                    if (place.getLatLng() != null
                            && place.getAddress() != null
                            && !place.getAddress().trim().isEmpty()) {
                        searchQuery = place.getName();
                        // The animation ends in a camera idle; this flag skips that idle because
                        // onPlaceSelected geocodes the place directly.
                        ignoreCameraIdle = true;
                        selectedLatLng = place.getLatLng();
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15.0f));
                        onPlaceSelected(place);
                    }
                    break;
            }
        }

        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case LOCATION_SELECTOR_REQUEST_CODE:
                    // A cancelled LocationActivity hides the my-location button and shows the
                    // unavailable text.
                    onLocationUnavailable();
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // View
    ////////////////////////////////////////////////////////////////////////////
    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == IdResources.address_container) {
            if (!searchInProgress) {
                searchInProgress = true;
                launchAutocomplete();
            }
        } else if (id == IdResources.select_address_btn) {
            // Returns the SDK address under "intent_extra_query_result" only after a successful
            // geocode; otherwise a toast asks for a location.
            if (addressResolved && selectedAddress != null) {
                Intent intent = new Intent();
                intent.putExtra("intent_extra_query_result", toSdkAddress(selectedAddress));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(SelectAddressActivity.this, "Please select location", Toast.LENGTH_LONG).show();
            }
        } else if (id == IdResources.imageButtonMylocation) {
            // Re-centres the camera on the user's location at zoom 15.
            if (userLatLng != map.getCameraPosition().target) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 15.0f));
            }
        }
    }
}
