/*
 * Static Android helpers: SDK level checks against fixed platform versions, a test for whether any
 * activity can take an implicit intent, a location-enabled check that reads secure settings, and a
 * dialer launch for a phone number. The methods share no state, and each reads the platform at
 * call time.
 */
package co.welraro.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

import co.welraro.sdk.analytics.Analytics;

@SuppressWarnings("unused")
public class AndroidUtils {

    /**
     * Each SDK check compares the running SDK_INT with one platform version code, inclusive for
     * the ...OrHigher forms and strict for isBelowLollipop.
     */
    public static boolean isJellybeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellybeanMR1orHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitkatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean canHandleImplicitIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones
        // startActivity can resolve for an implicit intent; an empty list gives false.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public static boolean isLocationAvailable(Context context) {
        boolean isLocationAvailable = true;
        // From KitKat on, the LOCATION_MODE setting decides; a missing setting leaves the initial
        // 0, which equals LOCATION_MODE_OFF, so the result is false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if(locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                isLocationAvailable = false;
            }
        } else {
            // Before KitKat, a null or empty allowed-providers string means location is off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(TextUtils.isEmpty(locationProviders)) {
                isLocationAvailable = false;
            }
        }

        return isLocationAvailable;
    }

    public static void callNumber(Context context, String number) {
        Uri telephoneNumberUri = null;
        // A '#' would start a URI fragment, so such numbers are fully encoded; other numbers go
        // into the tel: URI as given.
        if(number.contains("#")){
            telephoneNumberUri = Uri.parse("tel:" + Uri.encode(number));
        }
        else{
            telephoneNumberUri = Uri.parse("tel:" + number);
        }
        // ACTION_DIAL opens the dialer with the number filled in without placing the call;
        // NEW_TASK lets a non-activity context start it.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(telephoneNumberUri);
        try {
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Analytics.onExceptionThrown(e, "AndroidUtils$callNumber");
        }
    }
}
