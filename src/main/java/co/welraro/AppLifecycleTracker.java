/*
 * Tracks whether the app is coming back to the foreground and, on that return, may arm the
 * deep-link holder. One shared instance acts as both the activity lifecycle listener and the
 * memory-trim listener. onTrimMemory with the UI-hidden level sets freshSession and stamps the
 * time, and the next onActivityStarted reads and clears that flag. Each activity start and stop
 * also opens and closes a Flurry session. createInitData builds the SDK setup data that
 * BaseApplication uses.
 */
package co.welraro;

import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.glidehelper.GlideApiFactory;
import ai.welraro.android.sdk.location.LocationUtils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Wall-clock time in ms when the UI was last hidden; it stays 0 until the first hide.
     */
    private long backgroundTimestamp;
    /**
     * Starts true, so the very first activity start is treated as a new session.
     */
    private boolean freshSession = true;
    private static AppLifecycleTracker instance = new AppLifecycleTracker();

    private AppLifecycleTracker() {
        // no instance
    }

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    public boolean getFreshSession(){
        return freshSession;
    }

    @Override
    public void onLowMemory() {
        //No implementation
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen, which marks
        // the next start as a return from the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            freshSession = true;
            backgroundTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //No implementation
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //No implementation
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after a hide does this work, because the flag is cleared at once;
        // moving between activities inside the app does not re-arm it.
        if (freshSession) {
            freshSession = false;

            // Only when the session is new, i.e. when user has come back from background
            if (LocationUtils.getCurrentLocation() != null && (System.currentTimeMillis() - backgroundTimestamp > 30 * 60 * 1000)) {
                // Reached with a known location and more than 30 × 60 × 1000 = 1,800,000 ms in the
                // background. On first launch backgroundTimestamp is still 0, so only the location
                // check decides.
                DeepLinkHolder.INSTANCE.setEnabled(true);
            }
        }
        // Runs on every activity start, paired with onEndSession in onActivityStopped.
        FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //No implementation
    }

    @Override
    public void onActivityStopped(Activity activity) {
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //No implementation
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //No implementation
    }

    public InitData createInitData(Application application, String baseUrl) {
        // Debug output is turned off and images load through the Glide API from GlideApiFactory;
        // the base URL comes from the caller.
        return new InitData.Builder(application)
                .baseUrl(baseUrl)
                .debugEnabled(false)
                .imageLoadingService(GlideApiFactory.getGlideApi())
                .build();
    }
}
