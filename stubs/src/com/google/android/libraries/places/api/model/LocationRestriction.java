// Stand-in for the Places SDK's search restriction type (com.google.android.libraries.places.api.model.LocationRestriction).
package com.google.android.libraries.places.api.model;

public interface LocationRestriction {
}
