/*
 * Chooses which installed browser package should receive Custom Tabs requests. It resolves a
 * sample web link, then asks each app that opens the link whether it also offers the Custom Tabs
 * connection service. getPackageNameToUse works out the choice and keeps any non-null result in a
 * static field; a null result is worked out again on the next call. getPackageForFallback reuses
 * that choice and, when there is none, falls back to the app the system would open a plain web
 * link with. The Context is used only to reach its PackageManager.
 */
package co.welraro.sdk.utils.chromeCustomTabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the browser package for Custom Tabs.
 */
public class ChromeCustomTabUtils {

    private static final String STABLE_PACKAGE = "com.android.chrome";
    private static final String BETA_PACKAGE = "com.chrome.beta";
    private static final String DEV_PACKAGE = "com.chrome.dev";
    private static final String LOCAL_PACKAGE = "com.google.android.apps.chrome";
    /**
     * Any http link works here: it only serves to find apps that handle web links, and it is never
     * opened.
     */
    private static final String TEST_URL = "http://www.example.com";

    /**
     * Shared by both methods and never cleared, so once a package is chosen, browsers installed or
     * removed later are not noticed.
     */
    private static String packageNameToUse;

    /**
     * Returns the package of a browser that supports Custom Tabs: the default browser when it
     * does, else Chrome (stable, beta, dev, local build), else any supporting browser; null when
     * none does.
     */
    public static String getPackageNameToUse(Context context) {
        if (packageNameToUse != null) return packageNameToUse;

        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TEST_URL));
        // With flags 0 this returns the user's default handler for the link, if there is one; it
        // is compared with the supporting list below.
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        // An app counts only if it both handles the web link and exports a service for the Custom
        // Tabs connection action. A package with several matching activities is added more than
        // once, which the contains checks below do not mind.
        for (ResolveInfo info : pm.queryIntentActivities(activityIntent, 0)) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // Order of choice: the default browser, then the four listed builds in turn, then whatever
        // supporting package was found first.
        if (packagesSupportingCustomTabs.isEmpty()) {
            packageNameToUse = null;
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            packageNameToUse = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
            packageNameToUse = STABLE_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
            packageNameToUse = BETA_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
            packageNameToUse = DEV_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
            packageNameToUse = LOCAL_PACKAGE;
        } else {
            // No preferred package supports Custom Tabs, so the first supporting one is taken, in
            // the order queryIntentActivities returned them.
            packageNameToUse = packagesSupportingCustomTabs.get(0);
        }
        return packageNameToUse;
    }

    /**
     * Returns the Custom Tabs package when there is one, otherwise the package of the default
     * browser (any app that opens web links), or null when nothing opens them.
     */
    public static String getPackageForFallback(Context context) {
        String packageName = getPackageNameToUse(context);
        // Covers both null (nothing supports Custom Tabs) and an empty name.
        if (!TextUtils.isEmpty(packageName)) return packageName;
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TEST_URL));
        ResolveInfo info = context.getPackageManager().resolveActivity(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no default browser is set, the system's chooser answers with package "android";
        // that is not a browser, so it is treated as nothing found.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
