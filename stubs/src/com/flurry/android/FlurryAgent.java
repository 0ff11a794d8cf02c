// Stand-in for Flurry analytics (com.flurry.android.FlurryAgent): no analytics service here;
// sessions and events are accepted and dropped.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
