/*
 * Static helpers for the library's screens: system bar visibility, dialogs (share sheet,
 * permission rationale, settings prompt, progress, broken-link store prompt), place selection,
 * keyboard hiding, backgrounds, amount text and display measurement. No method here keeps state of
 * its own. The share sheet passes its text and uri through static fields on ShareAdapter, and the
 * place screens read the user's location from WelraroSingleton to bias their results. The bar
 * helpers work as a pair: toggleBars reads the current visibility mask and calls one of the two
 * flag setters, and it recognises the hidden state only by the hide-navigation bit. Several
 * methods choose an API by Android version, and below a version threshold they set fewer flags or
 * show nothing.
 */
package co.welraro.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.ShareAdapter;

import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import in.raveesh.customtype.TextView;

/**
 * Utility functions to help UI related statements within the library
 */
public class UIUtils {

    /**
     * This function can be used to show the system UI with immersive mode.
     * <p/>
     * <p/>
     * <br/>View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN are used :
     * the layout is placed behind the navigation bar and the status bar, so it does not change its space
     * on the screen when the bars are shown or hidden
     * <p/>
     * <p/>
     * <br/>View.SYSTEM_UI_FLAG_IMMERSIVE is used :
     * This is the actual flag that helps us achieve immersive mode.
     *
     * @param view view whose interaction needs to be checked with system bars
     */
    public static void showImmersiveWithSystemBars(View view) {
        // Starting from 0 means that below Jelly Bean every flag is cleared, so the call only asks
        // the system to show its bars normally.
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The two layout flags let content draw behind the bars, so the layout does not move
            // when the bars are later hidden by showImmersiveWithoutBars.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive is added on top of the layout flags; between Jelly Bean and KitKat only
            // the layout flags are set.
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        // Replaces the whole visibility mask rather than adding to it, so any hide flags set
        // earlier by showImmersiveWithoutBars are cleared here and the bars return.
        view.setSystemUiVisibility(uiOptions);
    }

    /**
     * View.SYSTEM_UI_FLAG_HIDE_NAVIGATION is used : This we require to hide only the navigation bar
     * <p/>
     * <p/>
     * <br/>View.SYSTEM_UI_FLAG_FULLSCREEN is used : This we require to hide only the status bar
     *
     * @param view view whose interaction needs to be checked with system bars
     */
    private static void showImmersiveWithoutBars(View view) {
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Same layout flags as showImmersiveWithSystemBars plus the two hide flags; because
            // the layout flags match in both states, content keeps its position when switching
            // between them.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        // The hide-navigation bit set here is the one toggleBars tests to decide that the bars are
        // currently hidden.
        view.setSystemUiVisibility(uiOptions);
    }


    /**
     * see {@link #showImmersiveWithSystemBars(android.view.View)} to understand the
     * functions of the flags used here.
     * <p/>
     * <br>Hides the system bars if the navigation bar is visible, otherwise shows them again.
     *
     * @param view the view for which we need to toggle the bars
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void toggleBars(View view) {
        // Only the hide-navigation bit is tested. For example, a mask of 0, or one holding just
        // the layout flags, gives true, so the bars get hidden next.
        boolean isBarsVisible = (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        Functions.logD(Functions.class, "is system bar visible?: " + isBarsVisible);
        if (isBarsVisible) {
            showImmersiveWithoutBars(view);
        } else {
            showImmersiveWithSystemBars(view);
        }
    }

    public static void showShareDialog(Activity context, Uri uri, String share_text) {
        // The bottom sheet holds a grid of share targets inflated from the share layout; it is
        // shown at the end, after the adapter and title are set.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        LayoutInflater inflater = ((Activity) Constants.getContext()).getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_share, null);
        bottomSheetDialog.setContentView(contentView);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_share);
        // Three share targets per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        ShareAdapter adapter = new ShareAdapter(context, "Carousel_Detail");
        // The adapter receives the text and uri through static fields rather than its constructor,
        // so they are set before setAdapter for binding to see them; each call overwrites these
        // values for every ShareAdapter.
        ShareAdapter.WELRARO_SHARE_TEXT = share_text;
        ShareAdapter.mUri = uri;
        adapter.setImageSharing(true);
        recyclerView.setAdapter(adapter);

        TextView tv_shareDialogTitle = (TextView) contentView.findViewById(R.id.shareDialog_title);
        tv_shareDialogTitle.setText(R.string.share_product);
        bottomSheetDialog.show();
    }

    public static void openPermissionSettings(final Activity activity, String permission) {
        // If the user has permanently denied the permission, he has to manually provide the permission from settings

        new AlertDialog
                .Builder(activity)
                .setMessage("We do not have permission to access your " + permission + ". To give Welraro access to " + permission + ", go to settings and tap on Permissions")
                .setPositiveButton(activity.getResources().getString(R.string.settings_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's system details page, addressed by a package uri built
                        // from the activity's own package name, where the user can grant the
                        // permission by hand.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.settings_cancel), null)
                .create()
                .show();
    }

    public static void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the window token of v, with flag 0 meaning no conditions
        // on the hide request.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Display permission rationale to user, before requesting permissions
     *
     * @param activity where rationale is to be shown
     * @param message  descriptive message explaining how permission(S) will be used
     * @param imageRes descriptive image explaining permission(s)
     * @param color    of positive and negative buttons
     * @param positive DialogInterface.OnClickListener for positiveButton
     * @param negative DialogInterface.OnClickListener for negativeButton
     */
    public static void showPermissionRationale(Activity activity, String message, int imageRes, int color, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        // Below Android M nothing is shown and neither listener is called, so callers get no
        // callback on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Not cancelable, so the dialog closes only through Continue or Not now and one of the
            // two passed listeners runs.
            final AlertDialog permissionsDialog = new AlertDialog.Builder(activity)
                    .setView(R.layout.image_permissions_dialog)
                    .setPositiveButton("Continue", positive)
                    .setNegativeButton("Not now", negative)
                    .setCancelable(false)
                    .create();
            // Must come before the lookups below: an AlertDialog builds its content view and
            // buttons when first shown, so findViewById and getButton would return null earlier.
            permissionsDialog.show();
            AnalyticsUtils.logPermissionsActivity("SMS", "Permission_Asked");
            android.widget.TextView permessionMsg = (android.widget.TextView) permissionsDialog.findViewById(R.id.tv_permission);
            permessionMsg.setText(message);
            ImageView permissionImage = (ImageView) permissionsDialog.findViewById(R.id.img_permission);
            permissionImage.setImageResource(imageRes);
            permissionsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            // Both buttons take the same caller-supplied colour.
            permissionsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        }
    }

    public static void openPlacePicker(Activity activity, int requestCode) {
        // On one specific manufacturer and device pair the place picker is skipped and the
        // autocomplete screen opens directly.
        if (Build.MANUFACTURER.equals("Xiaomi") && Build.DEVICE.equals("kenzo")) {
            openAutoPlaceSuggest(activity, requestCode);
        } else {
            try {
                PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
                // Biases the picker to a small box around the user, or to the fixed country bounds
                // when no location is known.
                intentBuilder.setLatLngBounds(getLatLngBounds());
                activity.startActivityForResult(intentBuilder.build(activity), requestCode);
            } catch (GooglePlayServicesRepairableException | com.google.android.gms.common.GooglePlayServicesNotAvailableException | ClassCastException | NullPointerException e) {
                // Play services errors and cast or null errors end with a toast and no screen, so
                // no result ever arrives for requestCode.
                Toast.makeText(activity, "Oops something went wrong", Toast.LENGTH_LONG).show();
            } catch (RuntimeException e) {
                // Any other runtime failure falls back to the autocomplete screen under the same
                // requestCode, so the caller reads the result the same way from either screen.
                openAutoPlaceSuggest(activity, requestCode);
            } catch (Exception e) {
                // Checked exceptions not caught above also fall back to autocomplete.
                openAutoPlaceSuggest(activity, requestCode);
            }
        }
    }

    /**
     * A failure here is printed and shown as a toast. No screen is opened and the caller gets no result for
     * requestCode.
     */
    private static void openAutoPlaceSuggest(Activity activity, int requestCode) {
        try {
            activity
                    .startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setBoundsBias(getLatLngBounds())
                            .build(activity), requestCode);
        } catch (GooglePlayServicesRepairableException |
                com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Oops something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    private static LatLngBounds getLatLngBounds() {
        // Without a stored user location the bias covers the fixed southwest and northeast bounds
        // from Constants.
        if (WelraroSingleton.INSTANCE.getUserLocation() == null) {
            return new LatLngBounds(Constants.SOUTHWEST_INDIA_BOUND, Constants.NORTHEAST_INDIA_BOUND);
        }
        Location userLocation = WelraroSingleton.INSTANCE.getUserLocation();
        double radiusInMeters = 0.1;
        double latitude = userLocation.getLatitude();
        double longitude = userLocation.getLongitude();
        // The radius divided by 6378 is turned into degrees with 180/π: 0.1 / 6378 × 57.2958 ≈
        // 0.0009 degrees, so the box spans about 0.0018 degrees of latitude around the user.
        double coef = (radiusInMeters / 6378) * (180 / 3.14159);
        LatLng southWestBoundLatLng = new LatLng(latitude - coef,
                longitude - coef);
        LatLng northEastBoundLatLng = new LatLng(latitude + coef,
                longitude + coef / StrictMath.cos(latitude * 3.14159 / 180));
        return new LatLngBounds(southWestBoundLatLng, northEastBoundLatLng);
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline where 1 dp equals 1 px; the float literal keeps the fraction, so
        // at 240 dpi the factor is 1.5 and 10 dp gives 15 px, where integer division would give a
        // factor of 1. The result is not rounded.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static void enableViewInteraction(View view, boolean enableUserInput) {
        // Focus flags are cleared together with enabled, so a disabled view also cannot take focus
        // by key or by touch.
        view.setEnabled(enableUserInput);
        view.setFocusable(enableUserInput);
        view.setFocusableInTouchMode(enableUserInput);
    }

    public static void setBackgroundDrawable(Context context, View view, int resourceId) {
        // setBackground exists from Jelly Bean onward; older versions use setBackgroundDrawable,
        // which takes the same drawable.
        if (AndroidUtils.isJellybeanOrHigher()) {
            view.setBackground(ContextCompat.getDrawable(context, resourceId));
        } else {
            view.setBackgroundDrawable(ContextCompat.getDrawable(context, resourceId));
        }
    }

    public static void setAmount(android.widget.TextView textView, float amount, int intStringResId, int floatStringResId) {
        Context context = textView.getContext();
        // When isValueInt reports true, the amount goes to the integer format resource as a cast
        // int, so 5.0 is passed as 5; otherwise the float resource gets the value unchanged, such
        // as 5.5.
        if (WelraroUtils.isValueInt(amount)) {
            textView.setText(context.getString(intStringResId, (int) amount));
        } else {
            textView.setText(context.getString(floatStringResId, amount));
        }
    }

    public static ProgressDialog showProgressDialog(Activity context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        // If the activity is finishing, the dialog is returned without being shown, which avoids
        // attaching a window to a closing activity; callers always get a non-null dialog they may
        // dismiss.
        if (!context.isFinishing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    public static void setViewBackground(View view, int resourceId) {
        Context context = view.getContext();
        // Same choice as setBackgroundDrawable, but the context comes from the view and the
        // version check is made inline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(ContextCompat.getDrawable(context, resourceId));
        } else {
            view.setBackgroundDrawable(ContextCompat.getDrawable(context, resourceId));
        }
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getSize fills the point with the default display's usable size in pixels, so x is the
        // width in the current orientation.
        display.getSize(point);
        return point.x;
    }

    public static void showDeeplinkErrorDialog(final Activity activity) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View errorView = layoutInflater.inflate(R.layout.dialog_broken_deeplink, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setView(errorView)
                .setCancelable(false);
        Button updateButton = (Button) errorView.findViewById(R.id.update_button);
        android.widget.TextView skipUpdateButton = (android.widget.TextView) errorView.findViewById(R.id.dismiss_button);

        final AlertDialog errorDialog = alertDialogBuilder.create();
        errorDialog.show();
        skipUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                // The market scheme opens the store app's page for this app's own package.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same store page opens as a web
                    // address instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
            }
        });
    }
}
