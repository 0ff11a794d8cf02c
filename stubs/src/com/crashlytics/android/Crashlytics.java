// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): no crash-reporting service here;
// reports and user details are accepted and dropped.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void setUserName(String name) {
    }

    public static void log(String message) {
        getInstance().core.log(message);
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }
}
