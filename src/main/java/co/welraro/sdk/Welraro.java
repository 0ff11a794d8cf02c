package co.welraro.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ai.welraro.android.sdk.WelraroLib;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.database.Helper;
import co.welraro.sdk.preferences.Preferences;

import com.citrus.sdk.CitrusClient;

/**
 * Entry point of the SDK: set up once with {@link #init(Context)}.
 */
public class Welraro {

    /** Local broadcast action carrying a URL to open in a custom tab. */
    public static final String CUSTOM_TAB_LAUNCH_FILTER = "co.welraro.sdk.action.CUSTOM_TAB_LAUNCH";

    /** Error codes reported to the host's listeners. */
    public static final int CODE_ERROR = 1;
    public static final int CODE_NETWORK_ERROR = 2;

    /** Results of {@link #handleIfWelraroPush(Intent)}. */
    public static final int PUSH_HANDLED = 1;
    public static final int PUSH_NOT_WELRARO = 2;

    private static final String KEY_FROM_WELRARO = "fromWelraro";

    private static Context sApplicationContext;

    /**
     * Opens the SDK's preferences and database with the application context.
     */
    public static void init(Context context) {
        sApplicationContext = context.getApplicationContext();
        Preferences.init(sApplicationContext);
        Helper.init(sApplicationContext);
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static CitrusClient getCitrusClient(Context context) {
        return CitrusClient.getInstance(context);
    }

    /**
     * A push marked as the SDK's fetches the messages it announces and returns PUSH_HANDLED; any
     * other push is left to the host and returns PUSH_NOT_WELRARO.
     */
    public static int handleIfWelraroPush(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(KEY_FROM_WELRARO)) {
            ChatService.syncUnreadMessages();
            return PUSH_HANDLED;
        }
        return PUSH_NOT_WELRARO;
    }

    /**
     * Salt of the request hashes: the same per run environment as the program's.
     */
    public static String getMagicConstant() {
        if (WelraroLib.getRunEnvironment() == 1) {
            return "<PROD_HASH_SALT>";
        } else {
            return "<DEV_HASH_SALT>";
        }
    }
}
