package co.welraro.sdk.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import co.welraro.util.ShareTargetInfo;

/**
 * A share target: the app's ShareTargetInfo plus the activity to start, ranked by its type.
 */
public class App extends ShareTargetInfo {

    private final String packageName;
    private final String className;

    public App(ResolveInfo resolveInfo, PackageManager packageManager) {
        super(resolveInfo, packageManager);
        packageName = resolveInfo.activityInfo.packageName;
        className = resolveInfo.activityInfo.name;
    }

    public int getPriority() {
        return getType();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
