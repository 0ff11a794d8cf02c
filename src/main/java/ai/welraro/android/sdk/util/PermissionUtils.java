/*
 * Tells whether the app currently holds storage or location permission, returning false for a null
 * context instead of throwing.
 */
package ai.welraro.android.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean hasStoragePermission(Context context) {
        if (context != null) {
            // Only write access is checked, so read access alone counts as not granted.
            int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            );

            return writePermission == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public static boolean hasLocationPermission(Context context) {
        if(context != null){
            // Fine location is tried first; coarse alone also returns true, so a caller may only
            // get approximate positions.
            int locationFinePermission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if(locationFinePermission == PackageManager.PERMISSION_GRANTED){
                return true;
            }else{
                int locationCoursePermission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                if(locationCoursePermission == PackageManager.PERMISSION_GRANTED){
                    return true;
                }else{
                    return false;
                }
            }
        }else {
            return false;
        }
    }
}
