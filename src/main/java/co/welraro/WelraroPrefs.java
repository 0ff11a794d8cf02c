/*
 * Reads and writes user, login and settings values in Android shared preferences, with one static
 * method per key. Every call goes through getPrefs, which opens the named file from the
 * application context, so the values are shared across the whole app. All writers apply their edit
 * asynchronously except setOtpRequested, which commits. When a key is absent, getters return a
 * default: an empty string for most strings, null for the phone and OTP number, false for the
 * named flags, and true for notifications and consumeBooleanFlag.
 */
package co.welraro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over two preference files, "WELRARO_PREFERENCES" and "WELRARO_APP_PREFERENCES". A
 * key must be read from the file it was written to: for example USER_PHONE lives in the first file
 * and OTP_Number in the second.
 */
public class WelraroPrefs {

    /**
     * Resolves the file through the application context, so callers may pass any Context;
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getPrefs(Context context,String file){
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getApiBase(Context context) {
        // Returns an empty string until setApiBase has stored a value.
        return getPrefs(context,"WELRARO_PREFERENCES").getString("DEFAULT_API_BASE", "");
    }

    public static  void setAuthCode(Context context, String authCode) {
        getPrefs(context,"WELRARO_APP_PREFERENCES").edit().putString("prefs_key_auth_code", authCode).apply();
    }

    /**
     * Overwrites the value getApiBase reads; ApiConfig.baseUrl is a separate field and is not
     * changed here.
     */
    public static void setApiBase(Context context, String apiBase) {
        getPrefs(context,"WELRARO_PREFERENCES").edit().putString("DEFAULT_API_BASE", apiBase).apply();
    }

    public static boolean areNotificationsOn(Context context) {
        // Notifications count as on until setNotificationsOn stores false.
        return getPrefs(context,"WELRARO_PREFERENCES").getBoolean("NOTIFICATIONS_ON_OFF", true);
    }

    public static String getOtpNumber(Context context){
        // Returns null rather than an empty string when nothing is stored, so callers must check
        // for null.
        return getPrefs(context, "WELRARO_APP_PREFERENCES").getString("OTP_Number", null);
    }

    public static void setUserEnteredName(Context context, String name){
        getPrefs(context,"WELRARO_APP_PREFERENCES").edit().putString("prefs_key_user_entered_name", name).apply();
    }

    public static String getUserPhone(Context context) {
        // Returns null rather than an empty string when no phone is stored, as
        // getUserPhoneIfRecent also does.
        return getPrefs(context,"WELRARO_PREFERENCES").getString("USER_PHONE", null);
    }

    public static String getProfilePhoto(Context context) {
        return getPrefs(context,"WELRARO_PREFERENCES").getString("PROFILE_PHOTO", "");
    }

    public static String getUserDob(Context context) {
        return getPrefs(context,"WELRARO_PREFERENCES").getString("USER_DOB", "");
    }

    public static void setUserDob(Context context, String dob) {
        getPrefs(context,"WELRARO_PREFERENCES").edit().putString("USER_DOB", dob).apply();
    }

    public static String getUserGender(Context context) {
        return getPrefs(context,"WELRARO_PREFERENCES").getString("USER_GENDER", "");
    }

    public static  void setUsername(Context context, String username) {
        getPrefs(context, "WELRARO_PREFERENCES").edit().putString("USERNAME", username).apply();
    }

    public static String getUsername(Context context) {
        return getPrefs(context, "WELRARO_PREFERENCES").getString("USERNAME", "");
    }

    public static boolean isFirstMessageSent(Context context) {
        return getPrefs(context,"WELRARO_PREFERENCES").getBoolean("FIRST_MESSAGE_SENT", false);
    }

    public static boolean isOptVerified(Context context){
        return getPrefs(context,"WELRARO_PREFERENCES").getBoolean("IS_OPT_VERIFIED", false);
    }

    public static boolean isUsernameUpdatedOnce(Context context) {
        return getPrefs(context, "WELRARO_APP_PREFERENCES").getBoolean("prefs_key_username_updated_once", false);
    }

    /**
     * Only ever writes true; no method here resets FIRST_MESSAGE_SENT to false.
     */
    public static void markFirstMessageSent(Context context){
        getPrefs(context,"WELRARO_PREFERENCES").edit().putBoolean("FIRST_MESSAGE_SENT", true).apply();
    }

    /**
     * Only ever writes true; no method here resets this flag.
     */
    public static void markUsernameUpdatedOnce(Context context){
        getPrefs(context, "WELRARO_APP_PREFERENCES").edit().putBoolean("prefs_key_username_updated_once", true).apply();
    }

    public static void markWalletTermsShown(Context context){
        getPrefs(context, "WELRARO_PREFERENCES").edit().putBoolean("prefs_key_wallet_terms_shown", true).apply();
    }

     /**
      * Returns an empty string when setAuthCode has not stored a code.
      */
     public static String getAuthCode( Context context) {
        return getPrefs(context, "WELRARO_APP_PREFERENCES").getString("prefs_key_auth_code", "");
     }

    /**
     * Acts as a one-shot flag. A missing or true key returns true and is rewritten as false, so
     * the first call for a key returns true and every later call returns false. Example: with
     * nothing stored, consumeBooleanFlag(ctx, "x") returns true, then false on each later call.
     * The keys live in WELRARO_PREFERENCES.
     */
    public static Boolean consumeBooleanFlag(Context context, String flagKey){
        boolean flag = getPrefs(context,"WELRARO_PREFERENCES").getBoolean(flagKey, true);
        if(flag)
            getPrefs(context,"WELRARO_PREFERENCES").edit().putBoolean(flagKey, false).apply();
        return flag;
    }

    public static void setNotificationsOn(Context context, boolean areNotificationsOn){
        getPrefs(context,"WELRARO_PREFERENCES").edit().putBoolean("NOTIFICATIONS_ON_OFF", areNotificationsOn).apply();
    }

    public static String getUserEnteredName(Context context) {
        return getPrefs(context,"WELRARO_APP_PREFERENCES").getString("prefs_key_user_entered_name", "");
    }

    public static void setUserCity(Context context, String city) {
        getPrefs(context,"WELRARO_APP_PREFERENCES").edit().putString("prefs_key_user_city", city).apply();
    }

    public static void setUserEnteredEmail(Context context, String email) {
        getPrefs(context, "WELRARO_APP_PREFERENCES").edit().putString("prefs_key_user_entered_email", email).apply();
    }

    public static boolean isOtpRequested(Context context) {
        return getPrefs(context, "WELRARO_APP_PREFERENCES").getBoolean("otp_requested", false);
    }

    public static void setOtpNumber(Context context, String otpNumber){
        getPrefs(context,"WELRARO_APP_PREFERENCES").edit().putString("OTP_Number", otpNumber).apply();
    }

    public static void setUserPhone(Context context, String userPhone){
        getPrefs(context,"WELRARO_PREFERENCES").edit().putString("USER_PHONE", userPhone).apply();
    }

    public static void setProfilePhoto(Context context, String profilePhoto){
        getPrefs(context, "WELRARO_PREFERENCES").edit().putString("PROFILE_PHOTO", profilePhoto).apply();
    }

    /**
     * Returns the stored phone only when the timestamp set by setUserEnteredNumberTime is at most
     * 15 whole minutes old, and returns null otherwise.
     */
    public static String getUserPhoneIfRecent(Context context) {
        // The default of -1 applies when no time was ever stored. The difference then equals
        // roughly the current epoch time in minutes, far above 15, so the method returns null.
        long systime = getPrefs(context, "WELRARO_APP_PREFERENCES").getLong("user_entered_number_systime",-1);
        long currentSysTime = System.currentTimeMillis();
        // Integer division truncates to whole minutes: 15 min 59 s gives 15 and still passes,
        // while 16 min gives 16 and fails. A stored time in the future gives a negative
        // difference, which also passes.
        long timeDiff = (currentSysTime-systime)/(60*1000);
        if(timeDiff<=15){
            // The time comes from WELRARO_APP_PREFERENCES but the phone is read from
            // WELRARO_PREFERENCES.
            return getUserPhone(context);
        }
        else {
            return null;
        }
    }

    public static void setUserGender(Context context, String userGender){
       getPrefs(context,"WELRARO_PREFERENCES").edit().putString("USER_GENDER", userGender).apply();
    }

    public static String getUserId(Context context){
       return getPrefs(context,"WELRARO_PREFERENCES").getString("USER_ID","");
    }

    /**
     * Expects a System.currentTimeMillis() value, because getUserPhoneIfRecent subtracts it from
     * the current time in milliseconds.
     */
    public static void setUserEnteredNumberTime(Context context, long number){
        getPrefs(context, "WELRARO_APP_PREFERENCES").edit().putLong("user_entered_number_systime",number).apply();
    }

    public static String getUserEnteredEmail(Context context) {
        return getPrefs(context, "WELRARO_APP_PREFERENCES").getString("prefs_key_user_entered_email", "");
    }

    public static void setOtpRequested(Context context, boolean otpRequested) {
        // Uses commit, which writes to disk synchronously on the calling thread, unlike the apply
        // used by the other writers. The boolean that commit returns is not used.
        getPrefs(context, "WELRARO_APP_PREFERENCES").edit().putBoolean("otp_requested",otpRequested).commit();
    }

    public static void setOptVerified(Context context, boolean optVerified) {
        getPrefs(context,"WELRARO_PREFERENCES").edit().putBoolean("IS_OPT_VERIFIED", optVerified).apply();
    }
}
