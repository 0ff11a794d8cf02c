/*
 * Reverse-geocodes one latitude and longitude through GeocodeTask. When built with a
 * LocationCallback2, it also updates the cached current user address and the Last_Known_City user
 * detail before passing the coordinates on.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.util.GeocodeListener;
import ai.welraro.android.sdk.util.GeocodeTask;

import android.content.Context;
import android.location.Address;
import android.location.Location;

public class ReverseGeocodeTask extends GeocodeTask {
    private LocationCallback2 locationCallback;

    private ReverseGeocodeTask(Context context,
                               GeocodeListener listener,
                               LocationCallback2 locationCallback,
                               double latitude,
                               double longitude) {
        super(context, listener, latitude, longitude);
        this.locationCallback = locationCallback;
    }

    public ReverseGeocodeTask(Context context,
                              GeocodeListener listener,
                              Location location) {
        // Passes no LocationCallback2, so tasks built here skip the cache update and the callback
        // in onPostExecute.
        this(context, listener, null, location.getLatitude(), location.getLongitude());
    }

    @Override protected void onPostExecute(Address address) {
        super.onPostExecute(address);
        if(locationCallback != null) {
            if (address != null) {
                WelraroCache.INSTANCE.setCurrentUserAddress(WelraroUtils.getAddressStringFromAddress(address));
                AnalyticsManager.setUserDetail("Last_Known_City", address.getLocality());
            } else {
                WelraroCache.INSTANCE.setCurrentUserAddress(null);
            }
            // The callback gets the coordinates the task was asked to geocode, under provider
            // "fromAddress", not a position taken from the address, and it fires even when no
            // address was found.
            Location location = new Location("fromAddress");
            location.setLatitude(this.latitude);
            location.setLongitude(this.longitude);
            locationCallback.onLocationReceived(location);
        }
    }
}
