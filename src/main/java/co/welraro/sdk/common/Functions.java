/*
 * Stateless static helpers used across the SDK. Several read the shared context from
 * Constants.getContext() for the package name and app label, and that label also names the
 * pictures folder shared by image saving and the new-file check. Helpers that start activities add
 * a new-task flag when the context they are given is not an Activity. Errors these helpers swallow
 * are noted through logD.
 */
package co.welraro.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welraro.sdk.BuildConfig;
import co.welraro.sdk.R;
import co.welraro.sdk.events.FatalError;
import co.welraro.sdk.widget.ShareLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers used all over the SDK: logging, toasts and dialogs, the keyboard, sharing, files
 * and URLs.
 */
public class Functions {

    /**
     * Fallback tag when logD gets a null caller.
     */
    private static final String TAG = "WelraroSDK";
    private static final String DEFAULT_SHARE_TITLE = "Share";

    /**
     * Logs in debug builds only. The tag is the caller's class name (or the string passed).
     */
    public static void logD(Object caller, String message) {
        if (BuildConfig.DEBUG) {
            // String.valueOf logs a null message as "null".
            Log.d(getTag(caller), String.valueOf(message));
        }
    }

    /**
     * String and Class are checked before the general case, so logD("Chat", m) tags "Chat" and
     * logD(Foo.class, m) tags "Foo", not "String" or "Class".
     */
    private static String getTag(Object caller) {
        if (caller == null) {
            return TAG;
        } else if (caller instanceof String) {
            return (String) caller;
        } else if (caller instanceof Class) {
            return ((Class<?>) caller).getSimpleName();
        }
        return caller.getClass().getSimpleName();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A message dialog with one button.
     */
    public static void showErrorDialog(Context context, String message, String buttonText, DialogInterface.OnClickListener listener) {
        // A null title leaves the dialog with no title.
        showErrorDialog(context, null, message, buttonText, listener);
    }

    public static void showErrorDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    public static void hideKeyBoard(View view) {
        // With a detached view the window token is null and nothing is hidden.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyBoard(View view) {
        // Focus comes first, since the input method only shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showForcedKeyBoard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED, unlike SHOW_IMPLICIT, keeps the keyboard open until it is hidden
        // explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Dark status bar icons on a light status bar (API 23 and up).
     */
    public static void setLightStatusBar(Activity activity) {
        // The light status bar flag exists from API 23 only, so older versions are left as they
        // are; OR-ing keeps the other system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Shows the share targets in a bottom sheet; a tap shares the app's referral text.
     *
     * @param from where the share started, reported with the share
     */
    public static BottomSheetDialog shareApp(Context context, String from) {
        return shareApp(context, from, null);
    }

    public static BottomSheetDialog shareApp(Context context, String from, ShareLayout.ClickListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = View.inflate(context, R.layout.dialog_share, null);
        dialog.setContentView(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_share);
        recyclerView.setHasFixedSize(true);
        // Three share targets per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // Without a listener the two-argument ShareAdapter is used.
        recyclerView.setAdapter(listener != null ? new ShareAdapter(context, from, listener) : new ShareAdapter(context, from));
        ((in.raveesh.customtype.TextView) view.findViewById(R.id.shareDialog_title)).setText(DEFAULT_SHARE_TITLE);
        // Shown before returning, so the caller gets an open dialog it can dismiss.
        dialog.show();
        return dialog;
    }

    public static void launchWebpage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fixURL(url)));
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Adds "http://" to a link that has no scheme.
     */
    public static String fixURL(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    public static String getUrlWithoutQuery(Uri uri) {
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    public static Map<String, String> getQueryMap(Uri uri) {
        Map<String, String> map = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // For a repeated name getQueryParameter returns the first value, so "?a=1&a=2" maps a
            // to "1".
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    /**
     * Tells the host that the SDK can't go on.
     */
    public static void throwFatalError() {
        // Delivered through the default EventBus to subscribers of FatalError.
        EventBus.getDefault().post(new FatalError());
    }

    public static void sendText(Context context, String number, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits long text into SMS-sized parts, sent together as one multipart
        // message with no sent or delivery callbacks.
        smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(message), null, null);
    }

    public static void sendEmail(Context context, String emailTo, String subject, String message) {
        // The mailto URI carries only the recipient; subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Ten digits, optionally after a country code.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // Spaces and hyphens are stripped first: "+1 234-567-8901" becomes "+12345678901", read as
        // code "+1" and ten digits, so it passes; nine digits fail.
        return phoneNumber != null && phoneNumber.replaceAll("[\\s-]", "").matches("(\\+?\\d{1,3})?\\d{10}");
    }

    public static long getDateInMillis(Date date, String pattern) {
        return date.getTime();
    }

    /**
     * @return the date in the given pattern in milliseconds, or now when it can't be read
     */
    public static long getDateInMillis(String date, String pattern) {
        try {
            // A parse failure, or a null date or pattern, falls back to the current time rather
            // than throwing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            logD(Functions.class, "Unreadable date " + date);
            return System.currentTimeMillis();
        }
    }

    /**
     * Whole hours from the given time until now.
     */
    public static long getTimeDifferenceInHours(long since) {
        // Integer division truncates: 5,399,999 ms ago gives 1, and a time more than an hour ahead
        // gives a negative count.
        return (System.currentTimeMillis() - since) / (60L * 60L * 1000L);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The app label names the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(getAppName(), text));
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }

    public static String getPackageName() {
        // Reads the shared context, which falls back to the application context before any screen
        // sets one.
        return Constants.getContext().getPackageName();
    }

    public static String getAppName() {
        Context context = Constants.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static File getPicturesFolder() {
        // The public pictures directory plus a subfolder named by the app label; checkIfNewFile
        // and saveBitmapAndGetFile both resolve names here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppName());
    }

    /**
     * True when no file of this name is in the app's pictures folder yet.
     */
    public static boolean checkIfNewFile(String fileName) {
        // Checks the same folder saveBitmapAndGetFile writes to, so false means saving under this
        // name would replace a file.
        return !new File(getPicturesFolder(), fileName).exists();
    }

    /**
     * Writes the bitmap as a JPEG into the app's pictures folder.
     *
     * @return the file, or null when it could not be written
     */
    public static File saveBitmapAndGetFile(Bitmap bitmap, String fileName) {
        File folder = getPicturesFolder();
        // mkdirs runs only when the folder is missing; if it fails, nothing is written and null
        // comes back.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        // FileOutputStream replaces any file of the same name, so a reused name like
        // ImageViewActivity's overwrites the earlier save; try-with-resources closes the stream on
        // both paths.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            logD(Functions.class, e.getMessage());
            return null;
        }
    }
}
