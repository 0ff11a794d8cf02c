// Stand-in for the retired Play services place picker (com.google.android.gms.location.places.ui.PlacePicker),
// which no registry serves. build() makes an intent for whatever activity on the device handles the
// pick action, and fails as "Play services not available" when none does. getPlace reads back the
// place that activity put in its result intent; nothing is made up here.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_BOUNDS = "bounds";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LAT_LNG = "lat_lng";
    /** Value of GooglePlayServicesNotAvailableException.errorCode when no handler is installed. */
    static final int SERVICE_MISSING = 1;

    public static Place getPlace(Context context, Intent intent) {
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_NAME);
        final CharSequence address = intent.getCharSequenceExtra(EXTRA_ADDRESS);
        final LatLng latLng = intent.getParcelableExtra(EXTRA_LAT_LNG);
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    static Intent checkHandled(Activity activity, Intent intent) throws GooglePlayServicesNotAvailableException {
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        return intent;
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_PICK_PLACE);

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            intent.putExtra(EXTRA_BOUNDS, bounds);
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return checkHandled(activity, intent);
        }
    }
}
