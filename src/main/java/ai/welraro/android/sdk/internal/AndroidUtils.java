/*
 * Static Android helpers on one class that extends NetworkUtils. They build and fire intents for
 * dialling, SMS, web pages, store rating and settings screens. They query PackageManager for the
 * app label, metadata, requested permissions and installed packages, test SDK levels, measure text
 * and screen width, and save bitmaps under the public Pictures folder in a subfolder named by
 * getAppName. callNumber, launchAction and sendText catch launch failures and report them through
 * AnalyticUtils.logException, while the vendor settings launchers throw ActivityNotFoundException
 * so the caller can fall back. Some methods take no Context and read it from
 * WelraroLib.getAppContext or AppConfig.getInstance().getContext instead.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * Class with all miscellaneous methods
 */

@Keep
public class AndroidUtils extends NetworkUtils {

    public static void callNumber(Context context, String phoneNumber) {
        // Null or empty numbers, as judged by ValidationUtils.notNullNonEmpty, return without
        // starting anything.
        if (!ValidationUtils.notNullNonEmpty(phoneNumber))
            return;

        // An unencoded '#' would be parsed as the start of a URI fragment and dropped from the
        // number, so the whole number is percent-encoded; for example *123# becomes *123%23, since
        // Uri.encode leaves '*' as is.
        if (phoneNumber.contains("#")) {
            phoneNumber = Uri.encode(phoneNumber);
        }
        Uri number = Uri.parse("tel:" + phoneNumber);
        // ACTION_DIAL opens the dialler with the number filled in but does not place the call.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        // NEW_TASK lets this run from a non-Activity context such as the application context;
        // starting an activity from one without this flag throws.
        phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phoneIntent.setData(number);
        try {
            context.startActivity(phoneIntent);
        } catch (ActivityNotFoundException e) {
            // A device with no dialler ends here; the failure is only logged, so the caller gets
            // no signal that nothing opened.
            AnalyticUtils.logException(e, "AndroidUtils$callNumber");
        }
    }

    /**
     * True when at least one activity resolves the intent. Flags 0 means no MATCH_DEFAULT_ONLY
     * filtering, so activities without the DEFAULT category also count.
     */
    public static boolean canIntentBeHandled(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * True when Pictures/<app label>/<fileName>.jpg does not exist yet, creating the app folder
     * first if needed. If mkdir fails the result is true regardless of the file; for example, with
     * the folder present and a.jpg already saved, checkIfNewFile("a") returns false.
     */
    public static boolean checkIfNewFile(String fileName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppName());
        boolean success = true;
        if (!folder.exists()) {
            // mkdir creates only the last path segment, so this needs the Pictures directory
            // itself to exist already.
            success = folder.mkdir();
        }
        String imageFileName = fileName + ".jpg";
        return !success || !new File(folder, imageFileName).exists();
    }

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The first argument to newPlainText is the clip's label shown to the user; only content
        // becomes the copied text.
        ClipData clipData = ClipData.newPlainText("Welraro Message", content);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * The label is looked up through the host app's own package name and falls back to the literal
     * "App" when the lookup fails. It also names the folder that checkIfNewFile and
     * saveBitmapAndGetFile use, so a different label means files are looked for in a different
     * place.
     */
    public static String getAppName() {
        PackageManager packageManager = WelraroLib.getAppContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(WelraroLib.getAppContext().getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
            AnalyticUtils.logException(e, "AndroidUtils$getAppName");
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "App");
    }

    public static ApplicationInfo getApplicationInfo() {
        try {
            Context context = AppConfig.getInstance().getContext();
            // GET_META_DATA fills ApplicationInfo.metaData with the manifest's meta-data entries.
            // A lookup failure or any RuntimeException, such as a NullPointerException, yields
            // null, so callers must null-check.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the usable display size in pixels, which leaves out some system
        // decorations, so the width can be less than the physical width.
        display.getSize(size);
        return size.x;
    }

    /**
     * Estimates the pixel height a block of text would take. A throwaway, never-attached TextView
     * gets the text, at most six lines and a size in sp, then is measured with width capped at
     * imageWidth pixels and height unbounded. For example, text that would wrap to eight lines at
     * that width still measures as six lines tall.
     */
    public static int getTextViewHeightFromText(String textResponse, final int size, final int imageWidth) {
        Context context = AppConfig.getInstance().getContext();
        TextView textView = new TextView(context);
        textView.setText(textResponse);
        textView.setMaxLines(6);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Returns the calling user's serial number as a string, or "" when the user service is absent,
     * any reflective step fails or the serial comes back null. Process.myUserHandle and
     * UserManager.getSerialNumberForUser are both reached by reflection rather than by direct
     * calls.
     */
    private static String getUserSerial(Context context) {
        //noinspection ResourceType
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class[0]);

            // myUserHandle is static, so the receiver passed to invoke is ignored.
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            // getSerialNumberForUser returns a primitive long, which reflection boxes to Long for
            // this cast.
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }
        return "";
    }

    /**
     * Checks the app's own requested permissions, the manifest's uses-permission entries, not
     * whether they are granted; a declared but denied permission still returns true.
     * requestedPermissions is null when nothing is declared, which gives false.
     */
    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        String packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticUtils.logException(e);
        }
        return false;
    }

    public static boolean isFinishing(Activity activity) {
        if (isJellyBeanMR1orHigher()) {
            return activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // The SDK check guards the API 23 PowerManager call at runtime; @TargetApi only silences
        // lint and does not add any check.
        if (isMarshmallowOrHigher()) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(packageName);
        } else {
            // Battery optimizations are present only from API version 23 on.
            return true;
        }
    }

    public static boolean isJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Same check as isJellyBeanMR1OrHigher; only the letter case of the name differs, and
     * isFinishing calls this variant.
     */
    public static boolean isJellyBeanMR1orHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitkatWatchOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isLocationAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Stays 0 when the setting is missing, and 0 equals LOCATION_MODE_OFF, so a missing
            // setting reports location as unavailable.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before API 19 the allowed-providers setting is a comma-separated list; any non-empty
            // value counts as available.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Only whether getPackageInfo returns matters; the GET_ACTIVITIES flag changes what is
     * fetched, not the result. NameNotFoundException or any RuntimeException gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The URL is parsed exactly as given; launchWebpage passes it through StringUtils.fixUrl
     * first. If no activity handles it, the exception is logged with its stack trace as the
     * message.
     */
    public static void launchAction(Context context, String url) {
        Intent launchUrl = new Intent(Intent.ACTION_VIEW);
        launchUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchUrl.setData(Uri.parse(url));
        try {
            context.startActivity(launchUrl);
        } catch (ActivityNotFoundException e) {
            AnalyticUtils.logException(e, Log.getStackTraceString(e));
        }
    }

    /**
     * Targets one explicit component and throws ActivityNotFoundException when nothing resolves
     * it, passing the failure up to the caller of launchSettingsScreenBasedOnDevice. No NEW_TASK
     * flag is set, so context should be an Activity.
     */
    private static void launchAutoAndroidSettings(Context context, String packageName, String componentName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, componentName);
        if (!canIntentBeHandled(context, intent)) {
            throw new ActivityNotFoundException("Activity not found to execute this method");
        }
        context.startActivity(intent);
    }

    /**
     * Tries the app's own details page through a package:<name> URI first. If no activity handles
     * it, it opens the general application settings list, whose own ActivityNotFoundException
     * propagates as the throws clause declares.
     */
    public static void launchGeneralSettingsScreen(Context context) throws ActivityNotFoundException {
        final String packageNamePrefix = "package";
        try {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts(packageNamePrefix, context.getApplicationInfo().packageName, null));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_SETTINGS);
            context.startActivity(i);
        }
    }

    /**
     * First confirms, with MATCH_DEFAULT_ONLY, that the vendor activity resolves, then starts it
     * through an am start shell command rather than startActivity. On API 17 and up, --user plus
     * the serial from getUserSerial is appended so am targets the current user. IOException from
     * exec propagates to the caller.
     */
    private static void launchHuwaeiSettings(Context context) throws ActivityNotFoundException, IOException {
        String command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!(appList.size() > 0)) {
            throw new ActivityNotFoundException("Activity not found to execute this method");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            command += " --user " + getUserSerial(context);
        }
        Runtime.getRuntime().exec(command);
    }

    /**
     * Chooses a vendor settings screen from Build.MANUFACTURER; one branch also requires
     * Build.DEVICE to be one of two model names. An unmatched manufacturer returns without doing
     * anything or throwing. Failures from the chosen launcher propagate.
     */
    public static void launchSettingsScreenBasedOnDevice(Context context) throws Exception {
        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            launchXiaomiSettings(context);
        } else if (manufacturer.equalsIgnoreCase("huawei")) {
            launchHuwaeiSettings(context);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            launchAutoAndroidSettings(context, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (manufacturer.toLowerCase().matches("asus")) {
            launchAutoAndroidSettings(context, "com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
        } else if (manufacturer.toLowerCase().matches("oneplus") && (device.toLowerCase().matches("oneplus5") || device.toLowerCase().matches("oneplus5t"))) {
            launchAutoAndroidSettings(context, "com.android.settings", "com.android.settings.Settings$BgOptimizeAppListActivity");
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            launchAutoAndroidSettings(context, "com.iqoo.secure", "com.iqoo.secure.MainActivity");
        } else if (manufacturer.equalsIgnoreCase("letv")) {
            launchAutoAndroidSettings(context, "com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity");
        }
    }

    /**
     * Normalises the URL through StringUtils.fixUrl before handing it to launchAction.
     */
    public static void launchWebpage(Context context, String url) {
        String fixedUrl = StringUtils.fixUrl(url);
        launchAction(context, fixedUrl);
    }

    /**
     * Pairs the details-settings action with an explicit component and supplies the host package
     * under the extra_pkgname key. It throws when nothing resolves, and sets no NEW_TASK flag.
     */
    private static void launchXiaomiSettings(Context context) throws ActivityNotFoundException {
        final String packageName = "com.miui.securitycenter";
        final String activityName = "com.miui.permcenter.autostart.AutoStartManagementActivity";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setClassName(packageName, activityName);
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!canIntentBeHandled(context, intent)) {
            throw new ActivityNotFoundException("Activity not Found to execute this method");
        }
        context.startActivity(intent);
    }

    /**
     * Logs each extra at debug level as "<key> - <name>: <value>"; a null bundle logs nothing.
     */
    public static void printBundleValues(String key, Bundle extras) {
        if (extras != null) {
            Set<String> set = extras.keySet();
            for (String entry : set) {
                LogUtils.logD("BUNDLE_EXTRAS", key + " - " + entry + ": " + extras.get(entry));
            }
        }
    }

    /**
     * Opens the URI built from playstore_custom_url and the package name when some activity
     * resolves it; otherwise it switches to the playstore_web_url form. The fallback starts
     * without a resolve check, so a device that handles neither throws ActivityNotFoundException
     * to the caller.
     */
    @SuppressWarnings("deprecation")
    public static void rateOnPlayStore(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        String packageName = activity.getPackageName();
        browserIntent.setData(Uri.parse(activity.getString(StringRes.playstore_custom_url, packageName)));
        final ResolveInfo resolveInfo = packageManager.resolveActivity(browserIntent, 0);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            activity.startActivity(browserIntent);
        } else {
            browserIntent.setData(Uri.parse(activity.getString(StringRes.playstore_web_url, packageName)));
            activity.startActivity(browserIntent);
        }
    }

    /**
     * Saves as Pictures/<app label>/<fileName>.jpg at JPEG quality 100. Returns null when the
     * bitmap is null, the folder cannot be created or the file cannot be written.
     */
    public static File saveBitmapAndGetFile(Bitmap bitmap, String fileName) {
        File file = null;
        if (bitmap != null) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AndroidUtils.getAppName());
            boolean success = true;
            if (!folder.exists()) {
                // Unlike the mkdir in checkIfNewFile, mkdirs also creates Pictures if it is
                // missing.
                success = folder.mkdirs();
            }
            if (success) {
                String imageFileName = fileName + ".jpg";
                file = new File(folder, imageFileName);
                // An existing file with this name is returned as is and not overwritten with the
                // new bitmap.
                if (!file.exists()) {
                    // try-with-resources closes the stream even when compress or flush throws.
                    try (FileOutputStream moveImageFOS = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, moveImageFOS);
                        moveImageFOS.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is deleted because the exists check above would
                        // otherwise return it on the next call with this name.
                        file.delete();
                        file = null;
                    }
                }
            }
        } else {
            // A null bitmap is reported as a constructed NullPointerException that carries the
            // file name, and null is returned.
            AnalyticUtils.logException(new NullPointerException("Bitmap is null with fileName " + fileName));
        }
        return file;
    }

    /**
     * Opens an SMS composer addressed to phoneNumber with message prefilled through the sms_body
     * extra. The number goes into the URI unencoded, unlike callNumber's handling of '#'. Every
     * exception is caught and logged, not just ActivityNotFoundException.
     */
    public static void sendText(Context context, String phoneNumber, String message) {
        try {
            Uri smsUri = Uri.parse("smsto:" + phoneNumber);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smsIntent.putExtra("sms_body", message);
            context.startActivity(smsIntent);
        } catch (Exception e) {
            AnalyticUtils.logException(e, Log.getStackTraceString(e));
        }
    }

}
