// Stand-in for the retired Play services Places API (com.google.android.gms.location.places.Place),
// which no registry serves. Only what the callers read: a picked place's name, address and point.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
