/*
 * Receives a Location from ReverseGeocodeTask after its geocode finishes.
 */
package ai.welraro.android.sdk.extensions.address;

import android.location.Location;

public interface LocationCallback2 {
    void onLocationReceived(Location location);
}
