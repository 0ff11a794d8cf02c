/*
 * Turns a latitude and longitude into one Address on a background thread and reports the result to
 * an optional GeocodeListener. onStart runs before the work. Afterwards onFinish comes first,
 * followed by onAddressFound or onNoAddress, or by onCancelled when the task was cancelled.
 */
package ai.welraro.android.sdk.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

public class GeocodeTask extends AsyncTask<Void, Void, Address> {

    protected double latitude;
    protected double longitude;
    private GeocodeListener listener;
    private Geocoder geocoder;


    public GeocodeTask(final Context context, final GeocodeListener listener, final double latitude, final double longitude) {
        geocoder = new Geocoder(context.getApplicationContext());
        this.latitude = latitude;
        this.longitude = longitude;
        this.listener = listener;
    }

    @Override
    protected Address doInBackground(final Void... params) {

        // At most two tries: the first IOException sleeps RetryPolicy.getDelay(1), between 1000
        // and 1999 ms, and a second failure or an interrupt during the sleep yields null.
        int attempts = 1;
        while (true) {
            try {
                return reverseGeocode();
            } catch (IOException exception) {
                if (attempts == 2) {
                    return null;
                }
                try {
                    Thread.sleep(RetryPolicy.getDelay(attempts++));
                } catch (InterruptedException exception1) {
                    return null;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(final Address address) {
        if (listener != null) {
            listener.onFinish();
            if (address != null) {
                listener.onAddressFound(address);
            } else {
                listener.onNoAddress();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    private Address reverseGeocode() throws IOException {
        List<Address> addresses;
        if (listener != null) {
            // One result is requested when a listener waits and three otherwise, so the
            // sub-locality match below can only fire without a listener.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } else {
            addresses = geocoder.getFromLocation(latitude, longitude, 3);
        }
        if (addresses != null && !addresses.isEmpty()) {
            String lastSubLocality = null;
            // Returns the second of two neighbouring addresses that share a non-null sub-locality;
            // for sub-localities A, B, B the third address wins. With no such pair, or when the
            // task is cancelled mid-scan, the first address is returned.
            for (Address address : addresses) {
                if (isCancelled()) {
                    break;
                }
                if (lastSubLocality != null && address.getSubLocality() != null && lastSubLocality.equals(address.getSubLocality())) {
                    return address;
                }
                lastSubLocality = address.getSubLocality();
            }
            return addresses.get(0);
        }
        // Null when the geocoder finds nothing, which onPostExecute reports as onNoAddress.
        return null;
    }

    @Override
    protected void onCancelled(final Address address) {
        super.onCancelled();
        if (listener != null) {
            listener.onFinish();
            listener.onCancelled();
        }
    }
}
