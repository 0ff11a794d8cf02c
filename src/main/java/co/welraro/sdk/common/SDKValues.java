package co.welraro.sdk.common;

import android.net.Uri;

import ai.welraro.android.sdk.util.AppConfig;

/**
 * Where the SDK's server is. Both the API base and the MQTT host come from the API base the
 * program stores (AppConfig's base URL), so one setting points the whole app at a server.
 */
public class SDKValues {

    /** Appended to a user's unique id to form the chat user name. */
    public static final String USERNAME_SUFFIX = "@" + co.welraro.sdk.BuildConfig.APPLICATION_ID;

    public static final String FILE_PROVIDER_AUTHORITY = "co.welraro.provider";

    /** The YouTube player key; the standalone player checks it with the YouTube service. */
    public static final String YOUTUBE_KEY = "";

    /**
     * The stored API base without a trailing slash, as callers append paths that start with one.
     */
    public static String getApiBase() {
        String base = AppConfig.getInstance().getBaseUrl();
        if (base == null) {
            return "";
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * The MQTT server URI without a port: the API base's host.
     */
    public static String getMQTTHost() {
        return "tcp://" + Uri.parse(getApiBase()).getHost();
    }
}
