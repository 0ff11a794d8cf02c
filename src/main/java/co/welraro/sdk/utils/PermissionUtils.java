/*
 * Checks and requests the runtime permissions the SDK uses: location, storage, SMS, phone state
 * and contacts. Each check returns false for a null context, and each request does nothing for a
 * null activity. The checkAndRequest helpers combine a check with a request and report only
 * whether the permission was already held, since the user's answer arrives later through the
 * activity's permission result callback.
 */
package co.welraro.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Compares against PERMISSION_GRANTED, so a denied state and a null context both give false.
     */
    public static boolean hasLocationPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasExternalStoragePermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSMSPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request runs asynchronously; reqCode is handed back with the result so the activity can
     * tell which request it answers.
     */
    public static void requestSMSPermission(Activity activity, final int reqCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_SMS}, reqCode);
        }
    }

    public static void requestLocationPermission(Activity activity, final int reqCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, reqCode);
        }
    }

    public static void requestExternalStoragePermission(Activity activity, final int reqCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
        }
    }

    public static void requestContactsPermission(Activity activity, final int reqCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS}, reqCode);
        }
    }

    public static void requestPhonePermission(Activity activity, final int reqCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, reqCode);
        }
    }

    /**
     * Returns true without asking when fine location is already granted. Otherwise it logs the ask
     * to analytics, starts the request and returns false. A null activity also returns false and
     * is logged, but no request is made.
     */
    public static boolean checkAndRequestLocationPermission(Activity activity, final int requestCode) {
        boolean hasPermission = true;
        if (!PermissionUtils.hasLocationPermission(activity)) {
            AnalyticsUtils.logPermissionsActivity("Location", "Permission_Asked");
            PermissionUtils.requestLocationPermission(activity, requestCode);
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Follows the same flow as the location helper, for external storage writes, with Storage as
     * the analytics label.
     */
    public static boolean checkAndRequestStoragePermission(Activity activity, final int requestCode) {
        boolean hasPermission = true;
        if (!PermissionUtils.hasExternalStoragePermission(activity)) {
            AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Asked");
            PermissionUtils.requestExternalStoragePermission(activity, requestCode);
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Unlike the location and storage helpers, this one does not log the SMS ask to analytics.
     */
    public static boolean checkAndRequestSMSPermission(Activity activity, final int requestCode) {
        boolean hasPermission = true;
        if (!PermissionUtils.hasSMSPermission(activity)) {
            PermissionUtils.requestSMSPermission(activity, requestCode);
            hasPermission = false;
        }
        return hasPermission;
    }
}
