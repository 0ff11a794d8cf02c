/*
 * Runs the base reverse-geocoding task and can also record the result as the user's current
 * location. The LocationCallbacks constructors pass a null base callback, so no progress dialog is
 * shown and the base asks for up to three results. The ReverseGeoCodeLocationCallback constructor
 * leaves locationCallbacks null, so that task behaves like the base class.
 */
package co.welraro.sdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.user.User;

import com.google.android.gms.maps.model.LatLng;

public class ReverseGeoCodeCurrentLocation extends ReverseGeoCodeLocation {

    private LocationCallbacks locationCallbacks;

    public ReverseGeoCodeCurrentLocation(Context context, LocationCallbacks currentLocationCallbacks, Location location) {
        this(context, null, currentLocationCallbacks, location.getLatitude(), location.getLongitude());
    }

    public ReverseGeoCodeCurrentLocation(Context context, LocationCallbacks currentLocationCallbacks, LatLng latLng) {
        this(context, null, currentLocationCallbacks, latLng.latitude, latLng.longitude);
    }

    public ReverseGeoCodeCurrentLocation(Context context, ReverseGeoCodeLocationCallback callback, Location location) {
        this(context, callback, null, location.getLatitude(), location.getLongitude());
    }

    private ReverseGeoCodeCurrentLocation(Context context, ReverseGeoCodeLocationCallback callback, LocationCallbacks currentLocationCallbacks, double lat, double lng) {
        super(context, callback, lat, lng);
        locationCallbacks = currentLocationCallbacks;
    }

    @Override
    protected void onPostExecute(Address address) {
        // The base handling runs first, and with a null base callback it does nothing.
        super.onPostExecute(address);
        if(locationCallbacks != null) {
            if (address != null) {
                User.setUserCurrentAddress(address);
                String locality = LocationUtils.getSimpleName(address);
                WelraroSingleton.INSTANCE.setLastKnownLocationLocality(locality);
                User.setUserCurrentCity(address.getLocality());
                Analytics.setUserDetail("Last_Known_City", address.getLocality());
            } else {
                // A failed lookup clears the stored address and locality and sets the city to the
                // empty string.
                User.setUserCurrentAddress(null);
                User.setUserCurrentCity("");
                WelraroSingleton.INSTANCE.setLastKnownLocationLocality(null);
            }

            // The location passed on is rebuilt from the coordinates that were geocoded, not from
            // the address. It is delivered even when no address was found.
            Location location = new Location("fromAddress");
            location.setLatitude(lat);
            location.setLongitude(lng);
            locationCallbacks.locationUpdated(location);
        }
    }
}
