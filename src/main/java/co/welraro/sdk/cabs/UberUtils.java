package co.welraro.sdk.cabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.utils.IOUtils;

/**
 * Cab partner login through the partner's installed app: the authorisation link opens in that
 * app, and the code it hands back is passed on to the server's callback link.
 */
public class UberUtils {

    public static final String PACKAGE_NAME = "com.ubercab";
    public static final int REQUEST_CODE_LOGIN = 1101;

    private final Context context;
    private boolean performingLogin = false;
    private String callbackLink;

    public UberUtils(Context context) {
        this.context = context;
    }

    public boolean isPerformingLogin() {
        return performingLogin;
    }

    /**
     * Opens link in the partner app. Without the app, or when it can't open the link, the link
     * opens as a web page.
     */
    public void login(Activity activity, String callbackLink, String link) {
        this.callbackLink = callbackLink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (IOUtils.isPackageInstalled(context, PACKAGE_NAME)) {
            intent.setPackage(PACKAGE_NAME);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
            performingLogin = true;
        } catch (ActivityNotFoundException e) {
            Functions.launchWebpage(activity, link);
        }
    }

    /**
     * Ends the login. On success the query of the returned link (the authorisation code) is
     * appended to the callback link, which is opened so the server completes the login.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return;
        }
        performingLogin = false;
        if (resultCode != Activity.RESULT_OK || data == null || TextUtils.isEmpty(callbackLink)) {
            return;
        }
        Uri.Builder callback = Uri.parse(callbackLink).buildUpon();
        Uri result = data.getData();
        if (result != null) {
            for (String name : result.getQueryParameterNames()) {
                callback.appendQueryParameter(name, result.getQueryParameter(name));
            }
        } else if (data.getStringExtra("code") != null) {
            callback.appendQueryParameter("code", data.getStringExtra("code"));
        } else {
            return;
        }
        Functions.launchWebpage(activity, callback.build().toString());
    }
}
