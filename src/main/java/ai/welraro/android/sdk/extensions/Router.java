/*
 * Static entry points that open SDK screens: the address screen for adding or editing, the inbox,
 * and sync-and-sign-up. The address methods can pass a request code.
 */
package ai.welraro.android.sdk.extensions;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.extensions.address.SaveAddressActivity;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.extensions.inbox.DefaultInboxActivity;
import ai.welraro.android.sdk.signup.WelraroSyncAndSignUpActivity;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class Router extends ai.welraro.android.sdk.Router {

    public static void addAddress(Activity activity) {
        // A null request code starts the screen without one.
        SaveAddressActivity.start(activity, null);
    }

    public static void addAddress(Activity activity, int requestCode) {
        SaveAddressActivity.start(activity, requestCode);
    }

    public static void editAddress(Activity activity, Address address) {
        SaveAddressActivity.start(activity, address, null);
    }

    public static void editAddress(Activity activity, Address address, int requestCode) {
        SaveAddressActivity.start(activity, address, requestCode);
    }

    public static void launchInbox(Context context) {
        // Returns silently when no user is logged in, so the inbox is never opened without a
        // session.
        if (!WelraroLib.isUserLoggedIn()) {
            return;
        }

        DefaultInboxActivity.launch(context);
    }

    public static void signUpAndLaunchInbox(Context context, @NonNull SignUpData signUpData) {
        // Checks that signUpData is present before starting the sync-and-sign-up screen.
        ValidationUtils.notNull(signUpData, "SignUpData");
        WelraroSyncAndSignUpActivity.launch(context, signUpData);
    }
}
