/*
 * Adds storage and contacts permission checks and requests on top of the SDK's PermissionUtils.
 * Each method treats a null context or activity as no permission and makes no request.
 */
package co.welraro.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils extends ai.welraro.android.sdk.util.PermissionUtils {

    public static boolean hasStoragePermission(Context c) {
        return c != null && (androidx.core.content.ContextCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestContactsPermission(Activity c, int requestCode) {
        if (c != null) {
            ActivityCompat.requestPermissions(c, new String[]{android.Manifest.permission.READ_CONTACTS}, requestCode);
        }
    }

    public static boolean hasContactsPermission(Context c) {
        return c != null && (androidx.core.content.ContextCompat.checkSelfPermission(c, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true when storage access is already granted. Otherwise it records a Storage
     * Permission_Asked event, fires the request and returns false; the grant arrives later through
     * the activity's permission result for requestCode.
     */
    public static boolean requestStoragePermissionIfNeeded(Activity c, int requestCode) {
        if (!hasStoragePermission(c)) {
            AnalyticsTracker.trackPermission("Storage", "Permission_Asked");
            requestStoragePermission(c, requestCode);
            return false;
        } else {
            return true;
        }
    }

    public static void requestStoragePermission(Activity c, int requestCode) {
        if (c != null) {
            ActivityCompat.requestPermissions(c, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }
}
