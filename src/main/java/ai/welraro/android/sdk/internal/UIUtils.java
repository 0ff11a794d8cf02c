/*
 * Static helpers for the chat UI: progress and permission dialogs, a broken-deeplink dialog,
 * status-bar styling, soft-keyboard control, drawable tinting, and starting the Places
 * autocomplete and address picker screens. It extends KeyboardUtils, so those inherited statics
 * can also be reached through UIUtils. The three progress-dialog methods work as a set:
 * showProgressDialog inflates progress_dialog_layout, setProgressDialogMessage rewrites its
 * tv_title, and dismissProgressDialog closes it. Both accept the null that showProgressDialog can
 * return. The permission helpers chain from openPermissionSettings through getPermissionSettings
 * into getPermissionSettingWithMessage.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.StyleRes;
import ai.welraro.android.sdk.extensions.address.SelectAddressActivity;
import ai.welraro.android.sdk.location.LocationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.util.KeyboardUtils;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

@Keep
public class UIUtils extends KeyboardUtils {

    /**
     * The icon is tinted with the primary text color and its bounds are shrunk by dp6 on each
     * axis. For example, a 72 px icon with dp6 at 18 px is drawn at 54 px.
     */
    public static SpannableStringBuilder createMenuTextWithIcon(Context context, int icon, int text) {
        int color = ContextCompat.getColor(context, ColorRes.welraro_text_color_primary);
        Drawable drawable = tint(ContextCompat.getDrawable(context, icon), color);
        drawable.setBounds(
                0,
                0,
                (int) (drawable.getIntrinsicWidth() - context.getResources().getDimension(DimenRes.dp6)),
                (int) (drawable.getIntrinsicHeight() - context.getResources().getDimension(DimenRes.dp6))
        );

        // The image span covers only the first of these five spaces; the other four leave a gap
        // between the icon and the appended text.
        SpannableStringBuilder builder = new SpannableStringBuilder(
                "     ");
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(context.getString(text));
        return builder;
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. Dismissal is skipped
     * while the activity is finishing.
     */
    public static void dismissProgressDialog(final Context context, final androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            if (!((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The positive button opens this app's system details page and reports true; the negative
     * button reports false. A null callback is allowed. Closing the dialog with back or an outside
     * tap calls neither listener, so the callback gets no response in that case.
     */
    public static void getPermissionSettingWithMessage(final Activity activity, String msg, final AsyncListener<Boolean> callback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(msg)
                .setPositiveButton(activity.getResources().getString(StringRes.settings_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Open the specific App Info page:
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" scheme URI carrying this app's package name makes the
                        // details screen open for this app.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onResponse(true);
                        }
                    }
                }).setNegativeButton(activity.getResources().getString(StringRes.settings_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResponse(false);
                }
            }
        }).create().show();
    }

    public static void getPermissionSettings(final Activity activity, String permissionType, final AsyncListener<Boolean> callback) {
        // The message resource takes three format arguments: the permission type, the app name,
        // and the permission type again.
        String msg = activity.getString(StringRes.msg_do_not_have_permission, permissionType, AndroidUtils.getAppName(), permissionType);
        getPermissionSettingWithMessage(activity, msg, callback);
    }

    /**
     * Opens the fullscreen Places autocomplete asking for name, address and coordinates, biased to
     * LocationUtils' bounds. The result comes back through onActivityResult with requestCode. If
     * no activity can handle the intent, the error is only logged.
     */
    public static void openAutoPlaceSuggest(Activity activity, int requestCode) {
        try {
            List<Place.Field> fields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
            activity.startActivityForResult(
                    new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                            .setLocationBias(LocationUtils.getLatLngBounds())
                            .build(activity),
                    requestCode);
        } catch (ActivityNotFoundException e) {
            AnalyticUtils.logException(e);
        }
    }

    public static void openPermissionSettings(final Activity activity, String permissionType) {
        getPermissionSettings(activity, permissionType, null);
    }

    /**
     * The picked place comes back as an extensions Address under intent_extra_query_result.
     */
    public static void openPlacePicker(Activity activity, int attachLocationRequestCode) {
        SelectAddressActivity.start(activity, attachLocationRequestCode, null, null);
    }

    /**
     * When WelraroUtils.isValueInt accepts the amount, the integer format resource gets the value
     * cast to int; otherwise the float format resource gets the raw float.
     */
    public static void setAmount(TextView textView, float amount, int integerAmountFormat, int floatAmountFormat) {
        Context context = textView.getContext();
        if (WelraroUtils.isValueInt(amount)) {
            textView.setText(context.getString(integerAmountFormat, ((int) amount)));
        } else {
            textView.setText(context.getString(floatAmountFormat, amount));
        }
    }

    public static void setBackgroundDrawable(Context context, View view, int resID) {
        Drawable drawable = ContextCompat.getDrawable(context, resID);
        view.setBackground(drawable);
    }


    /**
     * On API 23 and up, the light-status-bar flag is added to the existing flags so that status
     * icons are drawn dark, and the color switches from welraro_color_primary to
     * welraro_line_seperator. Older versions keep the primary color.
     */
    public static void setLightStatusBar(AppCompatActivity activity) {
        int statusBarColor = ColorRes.welraro_color_primary;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            statusBarColor = ColorRes.welraro_line_seperator;
        }
        // setStatusBarColor needs Lollipop, so on lower versions only the flag logic above can
        // apply.
        if (AndroidUtils.isLollipopOrHigher()) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        }
    }

    public static void setProgressDialogMessage(androidx.appcompat.app.AlertDialog progressDialog, String message) {
        if (progressDialog != null) {
            // The dialog must contain a tv_title view, as one built by showProgressDialog does;
            // otherwise findViewById returns null and setText throws.
            TextView progressText = progressDialog.findViewById(IdRes.tv_title);
            progressText.setText(message);
        }
    }

    /**
     * Shows a non-cancelable error dialog built from welraro_dialog_broken_deeplink. With
     * isShowUpdate set, it offers both dismiss and an update button that opens the store listing.
     * Otherwise the dismiss view is hidden and the update button is relabeled to cancel and only
     * closes the dialog.
     */
    public static void showDeeplinkErrorDialog(final Activity activity, final int message, final boolean isShowUpdate) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(LayoutRes.welraro_dialog_broken_deeplink, null);

        TextView errorTextView = (TextView) dialogView.findViewById(IdRes.error_text);
        errorTextView.setText(message);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(false);

        Button updateButton = (Button) dialogView.findViewById(IdRes.update_button);
        WelraroTextView cancelButton = (WelraroTextView) dialogView.findViewById(IdRes.dismiss_button);

        // The dialog is created before the click listeners are attached because the listeners need
        // the final dialog reference in order to dismiss it.
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        if (isShowUpdate) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The market scheme is tried first, and the web store URL is used when no app
                    // handles it.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT
                    // with MULTIPLE_TASK opens it in its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
            updateButton.setText(StringRes.cancel);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * SHOW_FORCED shows the keyboard whether or not the focus request succeeded.
     */
    public static void showForcedKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showKeyboard(View view) {
        // Unlike showForcedKeyboard, the keyboard is shown only when the view actually takes
        // focus, and SHOW_IMPLICIT lets the system decline.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns null when the context is not an Activity or the activity is finishing, so callers
     * must null-check the result before using the dialog.
     */
    public static androidx.appcompat.app.AlertDialog showProgressDialog(Context context, String message, boolean isCancellable) {
        androidx.appcompat.app.AlertDialog progressDialog = null;

        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(LayoutRes.progress_dialog_layout, null);
                TextView progressText = promptsView.findViewById(IdRes.tv_title);
                progressText.setText(message);
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                        new androidx.appcompat.app.AlertDialog.Builder(context, StyleRes.LocationAlertDialogStyle);

                // set progress_dialog_layout.xml to alertdialog builder
                alertDialogBuilder.setCancelable(isCancellable);
                alertDialogBuilder.setView(promptsView);

                progressDialog = alertDialogBuilder.create();
                progressDialog.show();
            }
        }

        return progressDialog;
    }


    /**
     * The drawable is wrapped so tinting works across API levels. mutate keeps the tint off other
     * drawables that share the same resource state. Callers must use the returned drawable, not
     * the one passed in.
     */
    public static Drawable tint(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable.mutate(), color);
        return wrappedDrawable;
    }
}
