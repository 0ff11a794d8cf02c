/*
 * Listener with four callbacks for a location result and the other outcomes of a lookup.
 */
package co.welraro.sdk.utils;

import android.location.Location;

public interface LocationCallbacks {
    void locationUpdated(Location location);

    void locationFailed();

    void resolutionRequired();

    void requestUpdates();
}
