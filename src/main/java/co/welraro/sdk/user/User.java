/*
 * Keeps a signed-in user's profile in shared preferences and pushes it to the server. A User
 * instance is built from login details, and its constructors derive a username from the unique id
 * and login method. login() sends that identity and, on success, storeUserData writes the returned
 * id, username, phone and waiting flags to preferences. It also marks the user verified, which
 * resync and saveCurrentLocation require before they send anything. The static getters and setters
 * read and write preference keys. updateDeviceToken, resync and saveCurrentLocation send JSON from
 * IOUtils.getJsonForUser2, while saveUserDetails serializes a fresh User; failed resyncs and
 * thrown errors in saveUserDetails are retried through BackoffScheduler.
 */
package co.welraro.sdk.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import co.welraro.sdk.Welraro;
import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.tasks.BackoffScheduler;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.events.UserResyncDone;
import co.welraro.sdk.extensible.GcmRegistrationUpdateListener;
import co.welraro.sdk.extensible.WelraroLoginListener;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.FormFields;
import co.welraro.sdk.model.response.User2Response;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.retrofitServices.UserServices;
import co.welraro.sdk.user.serializer.UserSerializer;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.RetrofitUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static co.welraro.sdk.preferences.Preferences.getPrefs;
import static co.welraro.sdk.preferences.Preferences.getPrefsEditor;

public class User {

    /**
     * Set only by the OTP constructor; every other constructor leaves it at 0.
     */
    private int tempLoginId;
    /**
     * Set by the OTP constructor or setOtp; every other constructor leaves it null.
     */
    private String otp;

    /**
     * Stored by login() so the asynchronous success and failure callbacks can report through it
     * via User.this.
     */
    WelraroLoginListener loginCallback;

    public static final String CHANGED_KEYS = "CHANGED_KEYS";
    public static final String HAS_CHANGED = "HAS_CHANGED";

    private static final int ERROR_NO_USERNAME = 1;
    /**
     * Evaluates to 2, one past ERROR_NO_USERNAME.
     */
    private static final int ERROR_NO_LOGIN_METHOD = ERROR_NO_USERNAME + 1;
    private static final int ERROR_JSON_PARSE = 5005;

    private static final String IS_WAITING = "IS_WAITING";
    private static final String WAS_WAITING_INVOKED = "WAS_WAITING_INVOKED";
    private static final String WAITING_WELCOME_SHOWN = "WAITING_WELCOME_SHOWN";
    private static final String HAS_ENTERED_ONCE = "HAS_ENTERED_ONCE";

    private static final String PREFS_KEY_USER_LOCATION = "user_location";
    private static final String USER_GENDER = "USER_GENDER";
    private static final String USER_DOB = "USER_DOB";
    private static final String USER_DEVICE = "USER_DEVICE";
    private static final String USER_CITY = "USER_CITY";
    private static final String USER_CITY_CODE = "USER_CITY_CODE";
    private static final String USER_CITY_POS = "USER_CITY_POS";
    private static final String USER_ADDRESS = "USER_ADDRESS";
    private static final String USER_AREA = "USER_AREA";
    private static final String USER_STATE = "USER_STATE";
    private static final String USER_PINCODE = "USER_PINCODE";
    private static final String USER_HASHED = "HASHED";

    public User() {}

    /**
     * Builds the username from unique_id, adding SDKValues.USERNAME_SUFFIX only if it is not
     * already there. So an id that already carries the suffix is not suffixed twice.
     */
    public User(String name, String email, String unique_id,
                @LoginMethod int loginMethod, String deviceToken) {

        if (!unique_id.contains(SDKValues.USERNAME_SUFFIX)) {
            this.username = unique_id + SDKValues.USERNAME_SUFFIX;
        } else {
            this.username = unique_id;
        }

        // A login-method tag follows the suffix, so one unique id gives different usernames for
        // Facebook, Google and TWOFACT logins. WELRARO_LOGIN and OTP_LOGIN add no tag.
        switch (loginMethod){
            case LoginMethod.FACEBOOK_LOGIN:
                this.username = this.username + "-fb";
                break;
            case LoginMethod.GOOGLE_LOGIN:
                this.username = this.username + "-google";
                break;
            case LoginMethod.TWOFACT_LOGIN:
                this.username = this.username + "-4";
                break;
            case LoginMethod.WELRARO_LOGIN:
            case LoginMethod.OTP_LOGIN:
                break;
            default:
                String[] emailSplit = email.split("@");
                String domain = emailSplit[emailSplit.length - 1].split("\\.")[0];
                this.username = this.username + "-" + domain;
                break;
        }
        this.name = name;
        this.email = email;
        this.loginMethod = loginMethod;
        this.deviceToken = deviceToken;
    }

    public User(String name, String email, String unique_id, String password,
                @LoginMethod int loginMethod, String deviceToken) {

        // Delegates to the main constructor so the username is derived the same way, then adds the
        // password.
        this(name, email, unique_id, loginMethod, deviceToken);
        this.password = password;
    }

    public User(String name, String phoneNumber, String unique_id,
                @LoginMethod int loginMethod, String deviceToken, String token) {

        // Passes token in the email position, so token becomes the stored email and, for unlisted
        // login methods, supplies the domain tag. phoneNumber is set separately.
        this(name, token, unique_id, loginMethod, deviceToken);
        this.phoneNumber = phoneNumber;
    }

    public User(String name, String phoneNumber,
         int tempLoginId, @LoginMethod int loginMethod, String otp) {

        // Uses phoneNumber as the unique id, so the username is the phone number plus the suffix.
        // Email and device token stay null, and the phoneNumber field itself is not set here.
        this(name, null, phoneNumber, loginMethod, null);
        this.tempLoginId = tempLoginId;
        this.otp = otp;
    }


    /**
     * A plain annotation type whose int constants are the login method codes that the constructors
     * switch on. The values are not in order: SDK_LOGIN is 5 and OTP_LOGIN is 6.
     */
    public @interface LoginMethod {
        int FACEBOOK_LOGIN = 1;
        int WELRARO_LOGIN = 2;
        int GOOGLE_LOGIN = 3;
        int TWOFACT_LOGIN = 4;
        int OTP_LOGIN = 6;
        int SDK_LOGIN = 5;
    }

    /**
     * Returns with no listener callback when there is no network. Otherwise the token is stored
     * before the update is sent. An empty stored user id reports CODE_NETWORK_ERROR without any
     * request.
     */
    public static void updateDeviceToken(Context context, final String deviceToken, final GcmRegistrationUpdateListener listener) {
        if (!Functions.isNetworkAvailable(context)) {
            return;
        }

        String id = Preferences.getUserId();

        Preferences.storeDeviceToken(deviceToken);

        if (!id.isEmpty()) {
            try {
                RetrofitUtils.updateUserData(IOUtils.getJsonForUser2(),
                        new Callback<User2Response>() {
                            @Override
                            public void success(User2Response response, Response response2) {
                                Preferences.storeDeviceToken(deviceToken);
                                if (listener != null) {
                                    listener.gcmUpdateSuccess();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Clears the stored token when the server update fails, so a later
                                // call starts again from an empty stored token.
                                Preferences.storeDeviceToken("");

                                if (listener != null) {
                                    listener.gcmUpdateError(Welraro.CODE_ERROR);
                                }
                            }
                        }
                );
            } catch (PackageManager.NameNotFoundException e) {
                // The JSON builder can throw NameNotFoundException; it is only logged, and the
                // listener gets no callback in that case.
                Analytics.onExceptionThrown(e);
            }
        } else {
            if (listener != null) {
                listener.gcmUpdateError(Welraro.CODE_NETWORK_ERROR);
            }
        }
    }

    /**
     * Save the profile details
     */
    public static void saveProfileOnServer(boolean isSync) {
        // Starts a resync at attempt count 0, so it gets the full retry budget of resync.
        resync(0, isSync);
    }

    /**
     * count is the attempt number fed to BackoffScheduler, and isSync is passed through to the
     * JSON builder. Does nothing until storeUserData or other code has marked the user verified
     * and stored an id.
     */
    public static void resync(final int count, boolean isSync) {
        if (!Preferences.isVerified() || Preferences.getUserId().isEmpty()) {
            return;
        }
        // user ids shorter than 43 characters are treated as invalid
        if (Preferences.getUserId().length() < 43) {
            // Calls Functions.throwFatalError and returns; no request is sent for such an id.
            Functions.throwFatalError();
            return;
        }

        try {
            RetrofitUtils.updateUserData(IOUtils.getJsonForUser2(isSync), new Callback<User2Response>() {
                @Override
                public void success(User2Response response, Response response2) {

                    // Wallet details, the wallet broadcast and the referral flag are updated only
                    // when the server reports a created wallet. The UserResyncDone success event
                    // is posted either way.
                    if (response.getWalletDetails().isCreated()) {
                        WelraroSingleton.INSTANCE.setWalletDetails(response.getWalletDetails());

                        // The "intent_wallet_update" action is sent through LocalBroadcastManager,
                        // so only receivers registered in this app process see it.
                        Intent intent = new Intent("intent_wallet_update");
                        LocalBroadcastManager.getInstance(Constants.getContext()).sendBroadcast(intent);

                        Preferences.userUsedCode(response.isReferralUsed());
                    }
                    EventBus.getDefault().post(new UserResyncDone().setSuccessStatus(true).setResyncResponse(response));
                }

                @Override
                public void failure(RetrofitError error) {
                    // Listeners get a failed UserResyncDone on every failure, including ones that
                    // will still be retried.
                    EventBus.getDefault().post(new UserResyncDone().setSuccessStatus(false));

                    // Retries are scheduled only for counts 0 to 4. Once count reaches 5 only the
                    // failure event is posted.
                    if (count < 5) {
                        BackoffScheduler.backoffAndRepeat(
                                Constants.getContext(),
                                BackoffScheduler.DEFAULT_DELAY, count,
                                2, null);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            Analytics.onExceptionThrown(e);
        }
    }

    /**
     * Sends the same user JSON as resync with no length check. Success and failure are ignored and
     * not retried.
     */
    public static void saveCurrentLocation() {
        if (Preferences.isVerified()) {
            try {
                RetrofitUtils.updateUserData(IOUtils.getJsonForUser2(), new Callback<User2Response>() {
                    @Override
                    public void success(User2Response response, Response response2) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                Analytics.onExceptionThrown(e);
            }
        }
    }

    /**
     * Serializes an empty User through UserSerializer and PUTs it under the stored user id. Only
     * exceptions thrown while building or sending the request reach the retry below; a failure
     * reported to the Retrofit callback is ignored.
     */
    public static void saveUserDetails(final int count) {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(User.class, new UserSerializer());
            Gson gson = builder.create();

            User knowMe = new User();
            String json = gson.toJson(knowMe);

            JsonElement jsonElement = new JsonParser().parse(json);
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            Constants.getRestAdapter(
                    SDKValues.getApiBase())
                    .create(UserServices.class)
                    .putUserDetails(API.AUTHORIZATION, Preferences.getUserId(), jsonObject, new Callback<JsonObject>() {

                        @Override
                        public void success(JsonObject jsonObject, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        } catch (Exception e) {
            Analytics.onExceptionThrown(e, Log.getStackTraceString(e));

            // Same retry cap as resync: attempts with count 0 to 4 are rescheduled, here with 3 as
            // the scheduler's fourth argument instead of 2.
            if (count < 5) {
                BackoffScheduler.backoffAndRepeat(
                        Constants.getContext(),
                        BackoffScheduler.DEFAULT_DELAY,
                        count,
                        3, null);
            }
        }
    }

    public static boolean isOnline() {
        return getPrefs().getBoolean("User_Online", false);
    }

    public static void setOnline(boolean isOnline) {
        getPrefsEditor().putBoolean("User_Online", isOnline).apply();
    }

    public static void setWaitingStatus(boolean isWaiting) {
        getPrefsEditor().putBoolean(IS_WAITING, isWaiting).apply();
    }

    public static boolean isStatusWaiting() {
        return getPrefs().getBoolean(IS_WAITING, false);
    }

    public static boolean wasWaitingInvoked() {
        return getPrefs().getBoolean(WAS_WAITING_INVOKED, false);
    }

    public static void setWasWaitingInvoked(boolean wasInvoked) {
        getPrefsEditor().putBoolean(WAS_WAITING_INVOKED, wasInvoked).apply();
    }

    public static void setWaitingWelcomeShown(boolean hasShown){
        getPrefsEditor().putBoolean(WAITING_WELCOME_SHOWN, hasShown).apply();
    }

    public static boolean hasWaitingWelcomeShown(){
        return getPrefs().getBoolean(WAITING_WELCOME_SHOWN, false);
    }

    public static void setHasEnteredOnce(boolean hasEnteredOnce){
        getPrefsEditor().putBoolean(HAS_ENTERED_ONCE, hasEnteredOnce).apply();
    }

    public static boolean hasEnteredOnce() {
        return getPrefs().getBoolean(HAS_ENTERED_ONCE, false);
    }

    /**
     * Writes each field with its own editor and apply, so the writes are asynchronous and
     * separate. Phone goes through Preferences.setPhoneNumber, like setUserPhone.
     */
    public static void saveAll(String phone,
                               String gender,
                               String dob,
                               String device,
                               String city,
                               String cityCode,
                               int cityPos,
                               String address,
                               String area,
                               String state,
                               String pincode) {

        Preferences.setPhoneNumber(phone);
        getPrefsEditor().putString(USER_GENDER, gender).apply();
        getPrefsEditor().putString(USER_DOB, dob).apply();
        getPrefsEditor().putString(USER_DEVICE, device).apply();
        getPrefsEditor().putString(USER_CITY, city).apply();
        // A null cityCode leaves any previously stored code untouched. Others are stored
        // lowercase, so "ABC" is saved as "abc" and read back by getUserCityCode as "ABC".
        if(cityCode != null){
            getPrefsEditor().putString(USER_CITY_CODE, cityCode.toLowerCase()).apply();
        }
        getPrefsEditor().putInt(USER_CITY_POS, cityPos).apply();
        getPrefsEditor().putString(USER_ADDRESS, address).apply();
        getPrefsEditor().putString(USER_AREA, area).apply();
        getPrefsEditor().putString(USER_STATE, state).apply();
        getPrefsEditor().putString(USER_PINCODE, pincode).apply();
    }

    /**
     * Uses the key "city", which is separate from USER_CITY; prefillForm uses it as the fallback
     * when USER_CITY is empty.
     */
    public static String getUserCurrentCity() {
        return getPrefs().getString("city", "");
    }

    public static void setUserCurrentCity(String city){
        getPrefsEditor().putString("city", city).apply();
    }

    public static String getUserCurrentAddress() {
        return getPrefs().getString(PREFS_KEY_USER_LOCATION, "");
    }

    public static void setUserCurrentAddress(Address address) {

        if (address == null) {
            getPrefsEditor().putString(PREFS_KEY_USER_LOCATION, "").apply();
        } else {

            String formattedAddress = "";
            for (int i=0; true; i++) {
                String line = address.getAddressLine(i);
                if (line != null) {
                    formattedAddress += line + "\n";
                } else {
                    break;
                }
            }

            formattedAddress = formattedAddress.trim();

            getPrefsEditor().putString(PREFS_KEY_USER_LOCATION, formattedAddress).apply();
        }
    }

    /**
     * Stores the string as given, under the same key setUserCurrentAddress uses, with no line
     * joining or trimming.
     */
    public static void setUserCurrentFormattedAddress(String address){
        getPrefsEditor().putString(PREFS_KEY_USER_LOCATION, address).apply();
    }

    public static String getUserPhone() {
        return Preferences.getPhoneNumber();
    }

    public static void setUserPhone(String phone) {
        Preferences.setPhoneNumber(phone);
    }

    public static String getUserGender() {
        return getPrefs().getString(USER_GENDER, "");
    }

    public static void setUserGender(String gender) {
        getPrefsEditor().putString(USER_GENDER, gender).apply();
    }

    public static String getUserDob() {
        return getPrefs().getString(USER_DOB, "");
    }

    public static void setUserDob(String dob) {
        getPrefsEditor().putString(USER_DOB, dob).apply();
    }

    public static String getUserDevice() {
        return getPrefs().getString(USER_DEVICE, "");
    }

    public static void setUserDevice(String device) {
        getPrefsEditor().putString(USER_DEVICE, device).apply();
    }

    public static String getUserCity() {
        return getPrefs().getString(USER_CITY, "");
    }

    public static void setUserCity(String city) {
        // Uses commit, which writes synchronously on the calling thread; the boolean result is
        // ignored.
        getPrefsEditor().putString(USER_CITY, city).commit();
    }

    /**
     * Returns the stored code uppercased, or null when nothing was stored. That differs from the
     * empty-string defaults of the other getters.
     */
    public static String getUserCityCode() {
        String code = getPrefs().getString(USER_CITY_CODE, null);
        return (code != null) ? code.toUpperCase() : code;
    }

    public static void setUserCityCode(String cityCode) {
        // "other" in any case is stored as "ALL". Any other value is stored exactly as given,
        // unlike saveAll, which lowercases.
        if("other".equalsIgnoreCase(cityCode)){
            getPrefsEditor().putString(USER_CITY_CODE, "ALL").commit();
        } else {
            getPrefsEditor().putString(USER_CITY_CODE, cityCode).commit();
        }
    }

    public static int getUserCityPos() {
        // -1 means no city position has been saved.
        return getPrefs().getInt(USER_CITY_POS, -1);
    }

    public static void setUserCityPos(int pos) {
        getPrefsEditor().putInt(USER_CITY_POS, pos).commit();
    }

    /**
     * Joins address, city and state with single spaces and trims the ends. City "X" alone gives
     * "X", while address "A" and state "S" with no city give "A  S" with two spaces. All three
     * empty gives null, which prefillForm uses to fall back.
     */
    public static String getUserFullAddress() {
        String full_add = (getUserAddress() +  " " + getUserCity() + " " + getUserState()).trim();
        return (full_add.isEmpty()) ? null : full_add;
    }

    public static String getUserAddress() {
        return getPrefs().getString(USER_ADDRESS, "");
    }

    public static void setUserAddress(String address) {
        getPrefsEditor().putString(USER_ADDRESS, address).apply();
    }

    public static String getUserArea() {
        return getPrefs().getString(USER_AREA, "");
    }

    public static void setUserArea(String area) {
        getPrefsEditor().putString(USER_AREA, area).apply();
    }

    public static String getUserState() {
        return getPrefs().getString(USER_STATE, "");
    }

    public static void setUserState(String state) {
        getPrefsEditor().putString(USER_STATE, state).apply();
    }


    public static String getUserPincode() {
        return getPrefs().getString(USER_PINCODE, "");
    }

    public static void setUserPincode(String pincode) {
        getPrefsEditor().putString(USER_PINCODE, pincode).apply();
    }

    /**
     * Fills each field whose auto_fill key is recognised, changing the form in place and returning
     * the same object. Null fields, null keys and unknown keys are left as they are, and a null
     * form is returned unchanged.
     */
    public static Form prefillForm(Form form) {
        if(form != null) {
            List<FormFields> fields = form.getFields();
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i) != null) {
                    String autofill = fields.get(i).getAuto_fill();
                    if(autofill != null) {
                        switch (autofill) {
                            // Prefers the saved profile city and falls back to the current city,
                            // stored under "city", when the profile city is empty.
                            case "address_city":
                                if(!User.getUserCity().isEmpty()) {
                                    fields.get(i).setValue(User.getUserCity());
                                } else {
                                    fields.get(i).setValue(User.getUserCurrentCity());
                                }
                                break;
                            case "current_address":
                            case "current_location":
                                fields.get(i).setValue(User.getUserCurrentAddress());
                                break;
                            case "current_city":
                                fields.get(i).setValue(User.getUserCurrentCity());
                                break;
                            // Uses the joined profile address when any part is set, and otherwise
                            // the current location address.
                            case "full_address":
                                if(User.getUserFullAddress() != null) {
                                    fields.get(i).setValue(User.getUserFullAddress());
                                } else {
                                    fields.get(i).setValue(User.getUserCurrentAddress());
                                }
                                break;
                            case "phone":
                                fields.get(i).setValue(User.getUserPhone());
                                break;
                            case "email":
                            case "user_email":
                                fields.get(i).setValue(Preferences.getEmail());
                                break;
                            case "user_name":
                                fields.get(i).setValue(User.getFirstName());
                                break;
                        }
                    }
                }
            }
        }
        return form;
    }

    public static void setUserHashed(boolean isHashed){
        getPrefsEditor().putBoolean(USER_HASHED, isHashed).apply();
    }

    /**
     * A blank stored name returns a single space, not an empty string. Otherwise it returns the
     * text before the first space, so "Ann Lee" gives "Ann".
     */
    public static String getFirstName() {
        String name = Preferences.getName();
        if (name.trim().length() == 0) {
            return " ";
        }
        return name.split(" ")[0];
    }

    /**
     * Gets the last name of the user, or null if the stored name has a single word
     */
    public static String getLastName() {
        // Returns the last space-separated word, so "Ann B Lee" gives "Lee". A single-word or
        // blank name gives null.
        String name = Preferences.getName();
        if (name.trim().length() > 0) {
            String[] names = name.split(" ");
            if(names.length > 1){
                return names[names.length - 1];
            }
        }
        return null;
    }

    /**
     * Copies only non-empty id, password, username and mobile number, so blank server fields never
     * erase stored values. The waiting flags and referral flag are always overwritten, and the
     * user is marked verified unconditionally. Returns true when the user is waiting, which login
     * uses to choose userQueued over loginCompleted.
     */
    private static boolean storeUserData(User2Response user2Response) {
        if (!TextUtils.isEmpty(user2Response.getId())) {
            Preferences.setUserId(user2Response.getId());
        }

        if (!TextUtils.isEmpty(user2Response.getPassword())) {
            Preferences.setPassword(user2Response.getPassword());
        }

        if (!TextUtils.isEmpty(user2Response.getUserName())) {
            Preferences.setUsername(user2Response.getUserName());
        }

        // Both waiting flags take the same server value here, so WAS_WAITING_INVOKED also resets
        // to false when the user is not waiting.
        User.setWaitingStatus(user2Response.isWaiting());
        User.setWasWaitingInvoked(user2Response.isWaiting());
        Preferences.setVerified(true);

        if (!TextUtils.isEmpty(user2Response.getMobileNo())) {
            User.setUserPhone(user2Response.getMobileNo());
        }
        Preferences.userUsedCode(user2Response.isReferralUsed());

        return user2Response.isWaiting();
    }

    private String name;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String email;
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String username;
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private int loginMethod;
    public int getLoginMethod() {
        return loginMethod;
    }

    private String password;
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private String deviceToken;
    public String getDeviceToken() {
        return deviceToken;
    }

    private String phoneNumber;

    public int getTempLoginId() {
        return tempLoginId;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * Checks the username and login method, then sends the first-time login JSON built from this
     * instance. Results come back through the listener as loginCompleted, userQueued or
     * loginError.
     */
    public void login(WelraroLoginListener loginCallback) {

        this.loginCallback = loginCallback;

        if (username == null && this.loginCallback != null) {
            this.loginCallback.loginError(ERROR_NO_USERNAME);
        } else if (loginMethod == -1 && this.loginCallback != null) {
            this.loginCallback.loginError(ERROR_NO_LOGIN_METHOD);
        } else {
            try {

                RetrofitUtils.login(IOUtils.getFirstTimeLoginJsonForUser2(this),
                        new Callback<User2Response>() {
                            @Override
                            public void success(User2Response user2Response, Response response) {

                                if (!storeUserData(user2Response)) {
                                    if (User.this.loginCallback != null) {
                                        User.this.loginCallback.loginCompleted(user2Response.getWalletDetails().isCreated());
                                    }
                                } else if (User.this.loginCallback != null) {
                                    User.this.loginCallback.userQueued(user2Response.getWalletDetails().isCreated());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                int error_code;
                                JsonObject responsejson = null;
                                try {
                                    if (error.getResponse() == null) {
                                        error_code = 5001;
                                    } else {
                                        // Reads only the first line of the error body and parses
                                        // it as a JSON object. An empty body gives "null", which
                                        // does not parse as an object, so the catch leaves
                                        // responsejson null.
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
                                        String requestJsonLine = reader.readLine();
                                        JsonParser parser = new JsonParser();
                                        responsejson = parser.parse("" + requestJsonLine).getAsJsonObject();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Compares the "error" text in lowercase: "Limit Crossed" in any
                                // case becomes 4003, and "otp code expired" becomes 4004. For
                                // example, an HTTP 429 reply with {"error":"LIMIT CROSSED"}
                                // reports 4003. Other text, a non-string "error", or no parsed
                                // body reports the HTTP status, or 5001 when there is no response.
                                if (responsejson != null && responsejson.get("error") != null) {
                                    try {
                                        if (responsejson.get("error").getAsString().toLowerCase().equals("Limit Crossed".toLowerCase())) {
                                            error_code = 4003;
                                        } else if (responsejson.get("error").getAsString().toLowerCase().equals("otp code expired")) {
                                            error_code = 4004;
                                        } else {
                                            error_code = (error.getResponse() == null) ?
                                                    5001 : error.getResponse().getStatus();
                                        }
                                    } catch (Exception e) {
                                        error_code = (error.getResponse() == null) ?
                                                5001 : error.getResponse().getStatus();
                                    }
                                } else {
                                    error_code = (error.getResponse() == null) ?
                                            5001 : error.getResponse().getStatus();
                                }

                                // Every login failure is sent to Analytics before the listener is
                                // told.
                                Analytics.onExceptionThrown(error, Log.getStackTraceString(error));

                                if(User.this.loginCallback != null){
                                    User.this.loginCallback.loginError(error_code);
                                }
                            }
                        });

                // loginStarted and the local username write happen after the request is handed to
                // RetrofitUtils.login. The stored username may later be replaced by a non-empty
                // server username in storeUserData.
                if(this.loginCallback != null){
                    this.loginCallback.loginStarted();
                }
                Preferences.setUsername(username);
            } catch (PackageManager.NameNotFoundException e) {
                // A NameNotFoundException from the JSON builder is reported as ERROR_JSON_PARSE
                // (5005); no request is sent.
                if(this.loginCallback != null){
                    this.loginCallback.loginError(ERROR_JSON_PARSE);
                }
                Analytics.onExceptionThrown(e, e.getMessage());

            }
        }
    }
}
