/*
 * Checks runtime permissions and, when one is missing, asks the system for it through
 * ActivityCompat. Each method returns true only when nothing had to be asked for. A false return
 * means a request dialog was started, and the answer arrives later in the activity's
 * onRequestPermissionsResult under the given request code. Storage checks use
 * hasStoragePermission, which is inherited from PermissionUtils.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.util.PermissionUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequester extends PermissionUtils {


  /**
   * Returns the state from before the request, so a caller gets false while the dialog is still
   * pending.
   */
  public static boolean requestStoragePermission(Activity activity, int requestCode) {
    boolean hasStoragePermission = hasStoragePermission(activity);
    if (!hasStoragePermission) {
      ActivityCompat.requestPermissions(
          activity,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          requestCode);
    }
    return hasStoragePermission;
  }

  public static boolean requestCameraPermissions(Activity activity, int requestCode) {
    boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED;
    boolean storagePermissionGranted = hasStoragePermission(activity);

    // Asks only for what is missing, for example storage alone when the camera is already granted.
    // When both are granted it returns true and asks for nothing.
    if (cameraPermissionGranted && !storagePermissionGranted) {
      ActivityCompat.requestPermissions(activity,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          requestCode);
    } else if (!cameraPermissionGranted && storagePermissionGranted) {
      ActivityCompat.requestPermissions(activity,
          new String[]{Manifest.permission.CAMERA},
          requestCode);
    } else if (!cameraPermissionGranted) {
      ActivityCompat.requestPermissions(activity,
          new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
          requestCode);
      return false;
    } else {
      return true;
    }

    // Reached after either of the first two branches has asked for a single missing permission.
    return false;
  }

  public static boolean requestRecordAudioPermission(Activity activity, int requestCode) {
    boolean audioPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED;

    if (!audioPermissionGranted) {
      ActivityCompat.requestPermissions(activity,
          new String[]{Manifest.permission.RECORD_AUDIO},
          requestCode);
      return false;
    } else {
      return true;
    }
  }

  /**
   * Same check-then-request pattern as the methods above, for any permission string the caller
   * passes.
   */
  public static boolean requestPermission(Activity activity, int requestCode, String permissionCode) {
    boolean permissionGranted = ContextCompat.checkSelfPermission(activity, permissionCode)
          == PackageManager.PERMISSION_GRANTED;

    if (!permissionGranted) {
      ActivityCompat.requestPermissions(activity,
              new String[]{permissionCode},
              requestCode);
      return false;
    } else {
      return true;
    }
  }
}
