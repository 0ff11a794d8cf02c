package co.welraro.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Details of the host app.
 */
public class AppDetails {

    /**
     * The host app's version name, or the SDK's own when no context is known yet.
     */
    public static String getAppVersionName() {
        Context context = Constants.getContext();
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Functions.logD(AppDetails.class, e.getMessage());
            }
        }
        return co.welraro.sdk.BuildConfig.VERSION_NAME;
    }
}
