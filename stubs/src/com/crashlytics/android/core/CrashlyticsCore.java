// Stand-in for Crashlytics' core kit (com.crashlytics.android.core.CrashlyticsCore): no
// crash-reporting service here; logs and exceptions are accepted and dropped.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public void log(String message) {
    }

    public void logException(Throwable throwable) {
    }
}
