package ai.welraro.android.sdk.web;

import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;

/**
 * Tracks whether a Custom Tab opened by the SDK is on screen.
 */
public class CustomTabs {

    private static boolean tabVisible = false;

    /**
     * Session callback that records the tab's navigation events: codes below 6 (started,
     * finished, failed, aborted) mean the tab is showing; TAB_SHOWN and TAB_HIDDEN say so directly.
     */
    static final CustomTabsCallback NAVIGATION_CALLBACK = new CustomTabsCallback() {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            tabVisible = navigationEvent < TAB_HIDDEN;
        }
    };

    public static boolean isTabVisible() {
        return tabVisible;
    }
}
