/*
 * Opens web pages in a Custom Tab, and falls back to WebViewActivity when there is neither a bound
 * session nor a fallback browser package. bindTabsServiceToWarmUp binds to the browser's tab
 * service. Once it connects, the connection creates the session, warms the browser up, and feeds
 * navigation events into the static visibility flag that isTabVisible reports. mayLaunch and
 * launch both use that session if it exists, so calling bind first lets them pre-load pages and
 * tie the tab to the session. unbindTabsService must pair with a successful bind on the same
 * Activity.
 */
package co.welraro.sdk.utils.chromeCustomTabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import co.welraro.sdk.R;
import co.welraro.WebViewActivity;
import co.welraro.sdk.utils.StringUtils;

public class CustomTabs {

    /**
     * Static, so every instance's callback writes the same flag, and isTabVisible reads the most
     * recent event from any session.
     */
    private static boolean tabVisible = false;

    private CustomTabsSession session;

    private boolean serviceBound = false;

    private CustomTabsServiceConnection customTabsServiceConnection = new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName,
                                                 CustomTabsClient customTabsClient) {
            session = customTabsClient.newSession(new CustomTabsCallback() {
                @Override
                public void onNavigationEvent(int navigationEvent, Bundle extras) {
                    // Event codes below TAB_HIDDEN mark the tab visible; TAB_HIDDEN and above mark
                    // it hidden.
                    if (navigationEvent < CustomTabsCallback.TAB_HIDDEN) {
                        tabVisible = true;
                    } else {
                        tabVisible = false;
                    }
                    super.onNavigationEvent(navigationEvent, extras);
                }

                @Override
                public void extraCallback(String callbackName, Bundle args) {
                    super.extraCallback(callbackName, args);
                }
            });
            // Warm-up with flags 0 asks the browser to start its process ahead of the first
            // launch.
            customTabsClient.warmup(0L);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public void launch(Activity activity, String url) {
        int color = ContextCompat.getColor(activity, R.color.color_primary);
        String packageName = ChromeCustomTabUtils.getPackageForFallback(activity);
        
        // The WebView path is taken only when there is no session and no fallback package; a
        // session alone is enough to build a tab intent.
        if (session == null && TextUtils.isEmpty(packageName)) {
            WebViewActivity.launch(activity, url);
        } else {
            CustomTabsIntent.Builder intent = new CustomTabsIntent.Builder(session);
            intent.setToolbarColor(color)
                    .enableUrlBarHiding()
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = intent.build();
            // A builder given a session already carries that browser's package, so only a
            // sessionless intent gets the fallback package.
            if (TextUtils.isEmpty(customTabsIntent.intent.getPackage())) {
                customTabsIntent.intent.setPackage(packageName);
            }

            // setFlags replaces all flags with no-history, except for two OAuth login URL
            // patterns, whose tab stays in the back stack.
            if (!url.contains("olacabs.com/oauth2/") && !url.contains("login.uber.com")) {
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            customTabsIntent.intent.setData(Uri.parse(url));
            // The result comes back to the Activity's onActivityResult with request code 2002.
            activity.startActivityForResult(customTabsIntent.intent, 2002);
        }
    }

    public void bindTabsServiceToWarmUp(Activity activity) {
        String packageName = ChromeCustomTabUtils.getPackageNameToUse(activity);
        if (!StringUtils.isEmpty(packageName)) {
            serviceBound = CustomTabsClient.bindCustomTabsService(activity, packageName, customTabsServiceConnection);
        }
    }

    public void mayLaunch(String link) {
        // Does nothing until the service connection has produced a session.
        if (session != null) {
            session.mayLaunchUrl(Uri.parse(link), null, null);
        }
    }

    public void unbindTabsService(Activity activity) {
        // Unbinding happens whenever binding succeeded, whether or not the connection came up.
        if (serviceBound) {
            activity.unbindService(customTabsServiceConnection);
            serviceBound = false;
        }
    }

    public static boolean isTabVisible() {
        return tabVisible;
    }
}
