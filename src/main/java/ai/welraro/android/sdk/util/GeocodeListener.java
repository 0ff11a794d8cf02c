/*
 * Callbacks GeocodeTask makes on the main thread around one reverse geocode.
 */
package ai.welraro.android.sdk.util;

import android.location.Address;

public interface GeocodeListener {
    void onAddressFound(final Address address);

    void onNoAddress();

    void onStart();

    void onFinish();

    void onCancelled();

}
