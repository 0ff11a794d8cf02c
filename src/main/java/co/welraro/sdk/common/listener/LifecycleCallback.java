/*
 * Declares callbacks for each activity lifecycle stage from creation to destruction, plus one that
 * receives a newly delivered Intent rather than an Activity.
 */
package co.welraro.sdk.common.listener;

import android.app.Activity;
import android.content.Intent;

public interface LifecycleCallback {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityNewIntent(Intent intent);
}
