/*
 * Starts crash reporting through Fabric, logs a step via StubTracker, initializes the shared
 * AnalyticsManager2, then tags crash reports with the stored username. It needs a Context and is
 * meant to run once during application startup.
 */
package co.welraro;

import android.content.Context;

import co.welraro.analytics.AnalyticsManager2;
import co.welraro.util.StubTracker;

import com.crashlytics.android.Crashlytics;

public class AnalyticsInitializer {

    public static void initAnalytics(Context context) {
        io.fabric.sdk.android.Fabric.with(context, new Crashlytics());
        StubTracker.trackValue(AnalyticsInitializer.class, "Creating Database instances");
        AnalyticsManager2.getSharedInstance().initialize(context);

        // setting username in Crashlytics
        String username = WelraroPrefs.getUsername(context);
        // An empty stored username is skipped, so Crashlytics is given no user name until one is
        // saved.
        if (username.length() > 0) {
            Crashlytics.setUserName(username);
        }
    }

}
