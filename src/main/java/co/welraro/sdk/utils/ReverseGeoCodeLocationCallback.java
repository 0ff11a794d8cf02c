/*
 * Callback contract for reverse geocoding: progress-dialog show and hide hooks, plus success with
 * an Address, cancellation or failure.
 */
package co.welraro.sdk.utils;

import android.location.Address;

public interface ReverseGeoCodeLocationCallback {

    public void onReverseGeoCodeSuccess(Address address);

    public void onReverseGeoCodeCancelled();

    public void onReverseGeoCodeFail();

    public void showProgressDialog();

    public void hideProgressDialog();

}
