// Stand-in for the Places SDK's rectangular search area (com.google.android.libraries.places.api.model.RectangularBounds).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the Places SDK, this gives back whole bounds, not corner points.
 */
public class RectangularBounds implements LocationBias, LocationRestriction {

    private final LatLngBounds bounds;

    private RectangularBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static RectangularBounds newInstance(LatLngBounds bounds) {
        return new RectangularBounds(bounds);
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
