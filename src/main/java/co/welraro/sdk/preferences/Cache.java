/*
 * Static helpers that keep refreshable values in the SharedPreferences exposed by Preferences.
 * Each write uses apply, which commits asynchronously. Values covered: a banner string, the last
 * push payload for duplicate checks, an OTP number, and a user-entered phone number. The phone
 * number is readable only within 15 minutes of the time saved through timeUserEnteredNUmber, so
 * callers store both the number and the time.
 */
package co.welraro.sdk.preferences;

import co.welraro.sdk.BuildConfig;

/**
 * Use this class to save key-value pairs whose values can be refreshed again.
 * <p>
 * Note: Do not store keys whose values cannot be refreshed. In such cases
 * use {@link Preferences} class
 */
public class Cache {
    private static final String BANNER_KEY      = "banner";
    private static final String LAST_TALKMORE_TIME = "last_talkmore_time";
    private static final String LAST_PUSH_RECEIVED = "last_push_received";

    public static void putBanner(String banner) {
        Preferences.getPrefsEditor().putString(BANNER_KEY, banner).apply();
    }

    public static String getBanner() {
        return Preferences.getPrefs().getString(BANNER_KEY, null);
    }

    public static boolean shouldAttemptTalkMore() {
        long lastTalkMoreTime = Preferences.getPrefs().getLong(LAST_TALKMORE_TIME, 0);
        // The result is true once at least 60,000 ms have passed since the stored time. With no
        // stored time the default 0 makes this true. A time stored 30 s ago gives false.
        return System.currentTimeMillis() - lastTalkMoreTime >= 60 * 1000;
    }

    public static void setLastPushReceived(String data) {
        Preferences.getPrefsEditor().putString(LAST_PUSH_RECEIVED, data).apply();
    }

    public static boolean isDuplicatePush(String data) {
        String lastPush = Preferences.getPrefs().getString(LAST_PUSH_RECEIVED, null);
        if (lastPush != null && data.equals(lastPush))
        {
            // Debug builds never report a duplicate, so the same push can be handled again.
            if (BuildConfig.DEBUG)
                return false;
            return true;
        }
        return false;
    }

    public static void putUserEnteredPhoneNumber(String phoneNumber)
    {
        Preferences.getPrefsEditor().putString("USER_ENTERED_PHONE_NUM", phoneNumber).apply();
    }
    public static String getUserEnteredPhoneNumber()
    {
        long enteredTime = Preferences.getPrefs().getLong("USER_ENTERED_TIME", -1);
        // The integer division floors to whole minutes, so 15 min 59 s gives 15 and the number is
        // still returned, while 16 min gives null. A missing time reads as -1, which makes the
        // difference huge.
        long diff = ((System.currentTimeMillis()-enteredTime)/ (1000*60));
        if (diff<=15)
        {
            return Preferences.getPrefs().getString("USER_ENTERED_PHONE_NUM", null);
        }
        return null;
    }

    public static String getOTPNumber(){
        return Preferences.getPrefs().getString("OTP_Number", null);
    }

    public static void setOTPNumber(String number){
        Preferences.getPrefsEditor().putString("OTP_Number", number).apply();
    }

    public static void timeUserEnteredNUmber(long time)
    {
        Preferences.getPrefsEditor().putLong("USER_ENTERED_TIME",time).apply();
    }
}
