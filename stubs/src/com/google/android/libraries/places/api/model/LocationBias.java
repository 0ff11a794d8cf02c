// Stand-in for the Places SDK's search bias type (com.google.android.libraries.places.api.model.LocationBias).
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
