/*
 * Resolves a Location to an Address asynchronously, records the city in preferences and analytics,
 * then passes the outcome on to an optional caller callback.
 */
package co.welraro.util;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.location.LocationUtils;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import co.welraro.WelraroPrefs;

public class LocationHelper {

    public static void getAddressFromLocation(Context context, final Location location,
            final Callback<Address> resultCallback) {
        LocationUtils.getAddressFromLocationAsync(context, location, new Callback<Address>() {
            @Override
            public void success(Address address) {
                // Side effects run only for a non-null address, but a null address is still
                // forwarded to the caller.
                if (address != null) {
                    WelraroPrefs.setUserCity(WelraroLib.getAppContext(), address.getLocality());
                    // Sends the most specific non-empty place name, which can differ from the
                    // locality saved just above.
                    AnalyticsManager.setUserDetail("Last_Known_City", pickLocationName(address));
                }
                if (resultCallback != null) {
                    resultCallback.success(address);
                }
            }

            @Override
            public void failure(WelraroException exception) {
                // Failures only forward the exception, leaving the stored city and analytics
                // unchanged; a null resultCallback drops the outcome.
                if (resultCallback != null) {
                    resultCallback.failure(exception);
                }
            }
        });
    }

    /**
     * Tries sub-locality, locality, sub-admin area, then admin area, and returns the first
     * non-empty one. For example, an empty sub-locality with a locality of X returns X, and all
     * four empty returns null.
     */
    private static String pickLocationName(Address address) {
        String name;
        if (!TextUtils.isEmpty((name = address.getSubLocality()))) {
            return name;
        } else if (!TextUtils.isEmpty((name = address.getLocality()))) {
            return name;
        } else if (!TextUtils.isEmpty((name = address.getSubAdminArea()))) {
            return name;
        } else if (!TextUtils.isEmpty((name = address.getAdminArea()))) {
            return name;
        }

        return null;
    }
}
