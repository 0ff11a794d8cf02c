package ai.welraro.android.sdk.location;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Location helpers: the last known device location, reverse geocoding and the areas that bias or
 * limit place search.
 */
public class LocationUtils {

    private static final LatLng SOUTHWEST_INDIA_BOUND = new LatLng(6.4627, 68.1097);
    private static final LatLng NORTHEAST_INDIA_BOUND = new LatLng(35.5133, 97.3953);
    private static final LatLng CENTER_INDIA = new LatLng(20.5937, 78.9629);

    private static Location currentLocation;

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    /**
     * A degree sign in the name means it holds a latitude and longitude, not a place name. Null
     * or empty names return false.
     */
    public static boolean doesPlaceNameContainLatLng(String placeName) {
        return !TextUtils.isEmpty(placeName) && placeName.contains("\u00B0");
    }

    public static LatLng getLatLngForCenterIndia() {
        return CENTER_INDIA;
    }

    /**
     * The whole country, for searches that must stay inside it.
     */
    public static RectangularBounds getDefaultLatLngBounds() {
        return RectangularBounds.newInstance(new LatLngBounds(SOUTHWEST_INDIA_BOUND, NORTHEAST_INDIA_BOUND));
    }

    /**
     * A small area around the user's location, or the whole country when it is unknown.
     */
    public static RectangularBounds getLatLngBounds() {
        Location userLocation = WelraroSingleton.INSTANCE.getUserLocation();
        if (userLocation == null) {
            return getDefaultLatLngBounds();
        }
        // 0.1 km expressed in degrees of latitude; longitude is widened by 1 / cos(latitude).
        double latitude = userLocation.getLatitude();
        double longitude = userLocation.getLongitude();
        double offset = (0.1 / 6378) * (180 / Math.PI);
        LatLng southWest = new LatLng(latitude - offset, longitude - offset / Math.cos(Math.toRadians(latitude)));
        LatLng northEast = new LatLng(latitude + offset, longitude + offset / Math.cos(Math.toRadians(latitude)));
        return RectangularBounds.newInstance(new LatLngBounds(southWest, northEast));
    }

    /**
     * The address lines joined with ", ", led by placeName when it is given and not already at
     * their start.
     */
    public static String getFormattedAddress(String placeName, Address address) {
        List<String> lines = new ArrayList<>();
        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
            lines.add(address.getAddressLine(index));
        }
        String formatted = TextUtils.join(", ", lines);
        if (TextUtils.isEmpty(placeName) || formatted.startsWith(placeName)) {
            return formatted;
        }
        return formatted.isEmpty() ? placeName : placeName + ", " + formatted;
    }

    public static void getAddressFromLocationAsync(Context context, Location location, Callback<Address> callback) {
        getAddressFromLocationAsync(context, location, 1, callback);
    }

    /**
     * Reverse geocodes the location off the main thread, asking for up to maxResults addresses,
     * and hands the first one (null when none is found) to callback.success on the main thread.
     */
    public static void getAddressFromLocationAsync(Context context, final Location location, final int maxResults,
                                                   final Callback<Address> callback) {
        final Geocoder geocoder = new Geocoder(context.getApplicationContext());
        WelraroAsync.get(new Callable<Address>() {
            @Override
            public Address call() throws Exception {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), maxResults);
                return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
            }
        }, new AsyncListener<Address>() {
            @Override
            public void onResponse(Address address) {
                callback.success(address);
            }

            @Override
            public void onError(WelraroException error) {
                callback.failure(error);
            }
        });
    }
}
