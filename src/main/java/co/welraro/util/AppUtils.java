/*
 * Small app-level helpers: styling a transaction status label, checking whether a float is whole,
 * testing a Retrofit response for a usable body, and sending a logged-out user to the right
 * screen. The status styling calls UiUtils.setBackgroundCompat, and UiUtils.setNumberText relies
 * on isWholeNumber.
 */
package co.welraro.util;

import ai.welraro.android.sdk.WelraroLib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import co.welraro.WelraroPrefs;
import co.welraro.R;
import co.welraro.view.activity.LaunchActivity;
import co.welraro.view.activity.UpdateUserNameActivity;

import retrofit2.Response;

public class AppUtils {

    /**
     * Maps status codes 1, 0, 2, 3 and 4 to a string and a matching background drawable; for
     * example, 2 sets the in_progress text with the yellow status shape.
     */
    public static void applyTransactionStatus(TextView transactionStatusTextView,
            int transactionStatus) {
        switch (transactionStatus) {
            case 1:
                transactionStatusTextView.setText(
                        transactionStatusTextView.getContext().getString(R.string.success));
                UiUtils.setBackgroundCompat(transactionStatusTextView,
                        R.drawable.rounded_rectangle_transaction_status);
                break;
            case 0:
                transactionStatusTextView.setText(
                        transactionStatusTextView.getContext().getString(R.string.failed));
                UiUtils.setBackgroundCompat(transactionStatusTextView,
                        R.drawable.rounded_rectangle_fail_transaction_status);
                break;
            case 2:
                transactionStatusTextView.setText(transactionStatusTextView.getContext()
                        .getString(R.string.in_progress));
                UiUtils.setBackgroundCompat(transactionStatusTextView,
                        R.drawable.rounded_rectangle_yellow_status);
                break;
            case 3:
                transactionStatusTextView.setText(
                        transactionStatusTextView.getContext().getString(R.string.refunded));
                UiUtils.setBackgroundCompat(transactionStatusTextView,
                        R.drawable.rounded_corner_selected);
                break;
            case 4:
                transactionStatusTextView.setText(
                        transactionStatusTextView.getContext().getString(R.string.cancelled));
                UiUtils.setBackgroundCompat(transactionStatusTextView,
                        R.drawable.rounded_grey_solid);
                break;
            // Any other code leaves the view's text and background unchanged.
            default:
                break;
        }
    }

    /**
     * The int cast truncates, so 3.0f gives true and 3.5f gives false. Values past the int range
     * clamp to Integer.MAX_VALUE and compare unequal, so 3e10f gives false, as does NaN.
     */
    static boolean isWholeNumber(float value) {
        return value == (int) value;
    }

    /**
     * True only for a non-null response with a 2xx code and a non-null body, so callers can read
     * body() directly.
     */
    public static <T> boolean isSuccessfulResponse(Response<T> response) {
        return response != null && response.isSuccessful() && response.body() != null;
    }

    /**
     * Make sure user is authenticated before any major data access.
     * If not, redirect to appropriate authentication flow.
     */
    public static void redirectUnauthenticated(Activity activity, Bundle data, String text) {
        String userName = WelraroPrefs.getUsername(activity);
        String userPhone = WelraroPrefs.getUserPhone(activity);
        // Nothing happens for a logged-in user. Otherwise, a missing name or phone restarts at
        // LaunchActivity, while having both goes to UpdateUserNameActivity with data and text; the
        // current activity is finished either way.
        if (!WelraroLib.isUserLoggedIn()) {
            if (StringUtils2.isEmpty(userName) || StringUtils2.isEmpty(userPhone)) {
                LaunchActivity.start(activity);
            } else {
                UpdateUserNameActivity.start(activity, data, text);
            }
            activity.finish();
        }
    }

}
