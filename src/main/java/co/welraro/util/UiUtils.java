/*
 * Static view and dialog helpers: number text, keyboard focus, progress and alert dialogs,
 * backgrounds, URL opening, status bar styling, settings and store redirects, and drawable
 * tinting. The methods are independent of one another. setBackgroundCompat serves
 * AppUtils.applyTransactionStatus, and setNumberText relies on AppUtils.isWholeNumber. Because
 * they touch views and windows, they must run on the UI thread.
 */
package co.welraro.util;

import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import co.welraro.R;
import co.welraro.analytics.AnalyticsManager2;

public class UiUtils {

    /**
     * Whole values use intStringId with an int argument, and others use floatStringId with the
     * float. For example, 4.0f passes 4 and 4.5f passes 4.5, so the resources need matching
     * integer and decimal format specifiers.
     */
    public static void setNumberText(TextView view, float number, int intStringId, int floatStringId) {
        final Context context = view.getContext();
        if (AppUtils.isWholeNumber(number)) {
            view.setText(context.getString(intStringId, (int) number));
        } else {
            view.setText(context.getString(floatStringId, number));
        }
    }

    public static void focusAndShowKeyboard(View view) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The dialog is non-cancelable and always returned, but it is shown only while the activity is
     * not finishing, so callers should still dismiss it.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String message) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    @SuppressWarnings("deprecation")
    static void setBackgroundCompat(View view, int drawableId) {
        Context context = view.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(androidx.core.content.ContextCompat.getDrawable(context, drawableId));
        } else {
            view.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(context, drawableId));
        }
    }

    public static void openUrl(Context context, String url) {
        String uri = ensureHttpPrefix(url);
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the viewer.
        openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openUrlIntent.setData(Uri.parse(uri));

        try {
            context.startActivity(openUrlIntent);
        } catch (ActivityNotFoundException urlActivityNotFound) {
            AnalyticsManager2.getInstance().getAnalyticsCallback().logException(urlActivityNotFound);
        }
    }

    private static String ensureHttpPrefix(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * On API 23 and up, sets the light status bar flag and the fafafa color; on API 21 and 22, the
     * primary color; below 21, it changes nothing.
     */
    public static void applyStatusBarStyle(AppCompatActivity activity) {

        int statusBarColor = R.color.color_primary;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            statusBarColor = R.color.fafafa;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(activity,statusBarColor);
        }
    }

    private static void setStatusBarColor(AppCompatActivity activity, @ColorRes int color) {
        // Repeats the version check so the method stands on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity,color));
        }
    }

    public static void showSettingsDialog(final Activity activity, String actionName) {
        // actionName fills both placeholders of the permission text.
        String message = activity.getString(R.string.sms_permission_text,actionName,actionName);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString
                        (R.string.settings_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Open the specific App Info page:
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's own details page in system settings, where the user can
                        // grant the permission.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.settings_cancel),
                        null)
                .create();
        dialog.show();
    }

    public static void hideKeyboard(View editText) {
        InputMethodManager imm =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any attached view in the window works, not only the
        // focused field.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Shows a non-cancelable error dialog from a layout, so only its buttons close it. With
     * update, the update button opens the store page and the dismiss button closes the dialog.
     * Without it, the dismiss button is hidden and the update button, relabeled cancel, just
     * closes.
     */
    public static void showBrokenDeeplinkDialog(final Activity activity, @StringRes int messageRes,
            boolean update) {
        final View dialogView = activity.getLayoutInflater()
                .inflate(R.layout.dialog_error_broken_deeplink, null);

        TextView tvDeepLinkError = dialogView.findViewById(R.id.error_text);
        tvDeepLinkError.setText(messageRes);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(
                dialogView).setCancelable(false);

        final Button btnUpdate = dialogView.findViewById(R.id.update_button);
        final WelraroTextView tvDismiss = dialogView.findViewById(R.id.dismiss_button);
        final AlertDialog alertDialog = builder.create();
        // The dialog is shown before the listeners are attached; they bind to views in the same
        // inflated layout.
        alertDialog.show();

        if (update) {
            tvDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in a fresh task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "http://play.google.com/store/apps/details?id="
                                        + activity.getPackageName())));
                    }
                }
            });
        } else {
            tvDismiss.setVisibility(View.GONE);
            btnUpdate.setText(R.string.cancel);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Wraps for compat tinting and mutates so the tint does not spread to other drawables
        // sharing the same state; callers must use the returned drawable, not the original.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable.mutate(), color);
        return wrappedDrawable;
    }
}
