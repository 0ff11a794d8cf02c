// Stand-in for the Google Places SDK entry point (com.google.android.libraries.places.api.Places):
// the Places service can't be reached here; initialising only keeps the key.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }
}
