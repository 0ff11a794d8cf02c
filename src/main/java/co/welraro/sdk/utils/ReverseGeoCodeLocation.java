/*
 * Looks up an address for a latitude/longitude pair with Android's Geocoder on a background
 * thread. It reports the result on the main thread to an optional ReverseGeoCodeLocationCallback.
 * onPreExecute shows the callback's progress dialog, and doInBackground calls getAddress with
 * retries. onPostExecute or onCancelled then hides the dialog and reports success, failure or
 * cancellation.
 */
package co.welraro.sdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import co.welraro.sdk.analytics.Analytics;

import java.io.IOException;
import java.util.List;

public class ReverseGeoCodeLocation extends AsyncTask<Void, Void, Address> {

    private static final int NUM_OF_RETRY = 2;

    private Geocoder geocoder;
    /**
     * These fields are protected so that subclasses can read the coordinates that were queried.
     */
    protected double lat;
    protected double lng;

    private ReverseGeoCodeLocationCallback callback;

    public ReverseGeoCodeLocation(Context context, ReverseGeoCodeLocationCallback callback, double lat, double lng) {
        // Only the application context is kept, through the Geocoder, and the passed context is
        // not stored.
        this.geocoder = new Geocoder(context.getApplicationContext());
        this.lat = lat;
        this.lng = lng;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if(callback != null) {
            callback.showProgressDialog();
        }
    }

    @Override
    protected Address doInBackground(Void... args) {
        Address address = null;

        // Only IOException is retried. After the last failed attempt it is reported, and null is
        // returned. The sleep between attempts comes from WelraroUtils.getDelay(i).
        for (int i = 1; i <= NUM_OF_RETRY; i++) {
            try {
                address = getAddress();
                break;
            } catch(IOException ioException) {
                if (i == NUM_OF_RETRY) {
                    Analytics.onExceptionThrown(ioException, ioException.getMessage());
                } else {
                    try {
                        Thread.sleep(WelraroUtils.getDelay(i));
                    } catch (InterruptedException e) {
                        Analytics.onExceptionThrown(e, e.getMessage());
                        // An interrupt during the sleep ends the retries early, and the task
                        // returns null.
                        break;
                    }
                }
            }
        }
        return address;
    }

    private Address getAddress() throws IOException{
        List<Address> addresses;
        Address selectedAddress = null;

        if(callback != null) {
            // With a callback only one result is requested, so the sub-locality match below can
            // never succeed and the first result is used.
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } else {
            addresses = geocoder.getFromLocation(lat, lng, 3);
        }

        if (addresses != null && !addresses.isEmpty()) {

            boolean subLocalityFetched = false;
            String previousSubLocality = null;

            for (Address address : addresses) {
                if (isCancelled()) {
                    break;
                }

                // This picks the first address whose sub-locality equals that of the address
                // before it. For sub-localities [A, B, B] the third is chosen. For [A, null, A]
                // the null resets the comparison, so no pair is found.
                if (previousSubLocality == null) {
                    //no earlier sub-locality to compare with
                    previousSubLocality = address.getSubLocality();
                } else {
                    if (address.getSubLocality() != null && previousSubLocality.equals(address.getSubLocality())) {
                        selectedAddress = address;
                        subLocalityFetched = true;
                        break;
                    } else {
                        previousSubLocality = address.getSubLocality();
                    }
                }
            }

            // If no matching pair is found, or the task is cancelled during the loop, the first
            // result is used.
            if (!subLocalityFetched) {
                selectedAddress = addresses.get(0);
            }
        }

        return selectedAddress;
    }

    @Override
    protected void onPostExecute(Address address) {
        if (callback != null) {
            callback.hideProgressDialog();

            if (address != null) {
                callback.onReverseGeoCodeSuccess(address);
            } else {
                callback.onReverseGeoCodeFail();
            }
        }
    }

    @Override
    protected void onCancelled(Address address) {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the dialog must also be
        // hidden here.
        super.onCancelled();

        if (callback != null) {
            callback.hideProgressDialog();
            callback.onReverseGeoCodeCancelled();
        }
    }
}
