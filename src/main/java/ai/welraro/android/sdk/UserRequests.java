/*
 * Sends user profile and device updates to the server through the UserApi updateUser endpoint and
 * reports each outcome through the SDK's Callback. Each update builds a parameter map in
 * buildBaseParams from the given identity fields plus app, device, location, timezone and language
 * data. It then adds its own fields, and injectAuthHash adds a "hash" over all entries sorted by
 * key and enqueues the call. The hash must be added after every other field, because a key put
 * later is not covered by it. buildSignUpMap assembles the same kind of signed map for sign-up
 * without sending it, and deactivateUser sends only the active flag and its hash.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.BaseApiResponse;
import ai.welraro.android.sdk.data.api.UserApi;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

class UserRequests {
    /**
     * Reads the cached user for phone, email and name. It builds its client with
     * createRetryingClient(1), where the other updates here use createDefaultClient.
     */
    static void updateCustomData(final HashMap<String, String> value, final Callback<Boolean> callback) {
        User user = WelraroCache.INSTANCE.getUser();
        Map<String, Object> params = buildUserParams(user);
        // buildUserParams leaves custom_data out, so this is the only source of that key, and it
        // goes in before injectAuthHash computes the hash.
        params.put("custom_data", value);

        injectAuthHash(params, HttpClientFactory.createRetryingClient(1), new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (callback != null) {
                    // Success needs both response.isSuccessful() and the body's isSuccess(). With a null
                    // callback the result is dropped entirely.
                    if (response.isSuccessful() && response.body().isSuccess()) {
                        callback.success(true);
                    } else {
                        // Reusing onFailure means the callback receives the generic message
                        // wrapped inside the second WelraroException built there.
                        onFailure(call, new WelraroException(WelraroLib.getAppContext().getResources().getString(R.string.oops_something_went_wrong)));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable throwable) {
                if (callback != null) {
                    callback.failure(new WelraroException(throwable));
                }
            }
        });
    }

    static void updateUser(Context context, final User user, final Callback<User> callback) {
        // The cached user supplies the phone and name the update must keep; with no cached user
        // the request is never sent.
        final User oldUser = WelraroCache.INSTANCE.getUser();
        if (oldUser == null) {
            if (callback != null) {
                callback.failure(new WelraroException("User is not available. Did you forget to do sign up ?"));
            }
            return;
        }

        // update without changing phone or name
        final User finalUser = new User.Builder(user)
                .phone(oldUser.getPhone())
                .name(oldUser.getName())
                .build();

        injectAuthHash(buildUserParams(finalUser), HttpClientFactory.createDefaultClient(), new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                // An HTTP error and an unsuccessful body both go through onFailure, so the cache
                // below is left unchanged.
                if (!response.isSuccessful() || !response.body().isSuccess()) {
                    onFailure(call, new WelraroException(WelraroLib.getAppContext().getResources().getString(R.string.oops_something_went_wrong)));
                    return;
                }
                // The cache is written only after the server accepts the update, so this method
                // never stores values the server rejected.
                WelraroCache.INSTANCE.setUser(finalUser);
                if (callback != null) {
                    callback.success(finalUser);
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable throwable) {
                if (callback != null) {
                    callback.failure(new WelraroException(throwable));
                }
            }
        });
    }

    static void updateLanguage(final String languageCode, final Callback<String> callback) {
        // Both early exits call callback without a null check, so a null callback is only usable
        // once the library is initialized and a user is logged in.
        if (!WelraroLib.initialized) {
            callback.failure(new WelraroException(WelraroException.ERROR_LIBRARY_NOT_INITIALIZED, "Please initialize library before utilizing any Welraro functionality"));
            return;
        }

        if (!WelraroLib.isUserLoggedIn()) {
            callback.failure(new WelraroException(WelraroLib.getAppContext().getString(R.string.welraro_user_not_logged)));
            return;
        }

        injectAuthHash(buildLanguageParams(languageCode), HttpClientFactory.createDefaultClient(), new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body().isSuccess()) {
                        // The preference is saved only after success, so a failed call keeps the
                        // old language. The value passed to success is read back from preferences
                        // rather than taken from languageCode.
                        PrefUtils.setUserlanguagePreference(WelraroLib.getAppContext(), languageCode);
                        callback.success(PrefUtils.getUserLanguagePreference(WelraroLib.getAppContext()));
                    } else {
                        callback.failure(new WelraroException("Failed to update the language preference"));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable throwable) {
                if (callback != null) {
                    callback.failure(new WelraroException(throwable));
                }
            }
        });
    }

    static void linkAuthAccount(String authCode, String authId, String authType, final Callback<Boolean> callback) {
        // Takes the user from WelraroLib.getUser(), whereas the other updates read WelraroCache
        // directly.
        User user = WelraroLib.getUser();

        Map<String, Object> params = buildUserParams(user);
        params.put("auth_code", authCode);
        params.put("auth_id", authId);
        params.put("auth_type", authType);

        injectAuthHash(params, HttpClientFactory.createDefaultClient(), new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (callback != null) {
                    // An HTTP success with a failed body passes the server's own error text to the
                    // callback, while an HTTP error gives only the generic message.
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            callback.success(true);
                        } else {
                            callback.failure(new WelraroException(response.body().getError()));
                        }
                    } else {
                        callback.failure(new WelraroException(WelraroLib.getAppContext().getResources().getString(R.string.oops_something_went_wrong)));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable throwable) {
                if (callback != null) {
                    callback.failure(new WelraroException(throwable));
                }
            }
        });
    }

    private static Map<String, Object> buildSignUpParams(SignUpData signUpData) {
        // Unlike the user and language builders, this passes customData through and takes the
        // language from the stored preference.
        return buildBaseParams(signUpData.userPhone, signUpData.userEmail, signUpData.userFullName, signUpData.customData, PrefUtils.getUserLanguagePreference(WelraroLib.getAppContext()));
    }

    private static Map<String, Object> buildLanguageParams(String languageCode) {
        // The identity fields are null, so mobile_no and email are left out while name is still
        // put with a null value.
        return buildBaseParams(null, null, null, null, languageCode);
    }

    static Map<String, Object> buildUserParams(User user) {
        // customData is passed as null, so callers that need custom_data put it in themselves
        // before hashing.
        return buildBaseParams(user.getPhone(), user.getEmail(), user.getName(), null, PrefUtils.getUserLanguagePreference(WelraroLib.getAppContext()));
    }

    private static Map<String, Object> buildBaseParams(String userPhone, String userEmail, String userFullName, HashMap<String, String> customData, String languageCode) {
        // Optional values (mobile_no, email, custom_data, app_version, advertising_id,
        // device_token, timezone) are put only when present, while name and language_code are put
        // even when null.
        Map<String, Object> params = new HashMap<>();
        params.put("protocol_version", 1);
        params.put("name", userFullName);

        if (ValidationUtils.notNullNonEmpty(userPhone)) {
            params.put("mobile_no", userPhone);
        }

        if (ValidationUtils.notNullNonEmpty(userEmail)) {
            params.put("email", userEmail);
        }

        if (customData != null) {
            params.put("custom_data", customData);
        }

        params.put("language_code", languageCode);

        params.put("package_name", WelraroLib.getAppContext().getPackageName());

        PackageInfo pinfo = WelraroLib.getAppPackageInfo();
        if (pinfo != null) {
            params.put("app_version", pinfo.versionName);
        }

        // A fixed literal, unlike app_version, which comes from the host app's package info.
        params.put("build_version", "6.2.0");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("phone_model", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("device_platform", Constants.DEVICE_PLATFORM_VALUE);

        String advertisingId = PrefUtils.getAdvertisingId(WelraroLib.getAppContext());
        if (ValidationUtils.notNullNonEmpty(advertisingId)) {
            // The same advertising id is sent under both keys.
            params.put("advertising_id", advertisingId);
            params.put("attribution_id", advertisingId);
        }

        String deviceToken = PrefUtils.getDeviceToken(WelraroLib.getAppContext());
        if (ValidationUtils.notNullNonEmpty(deviceToken)) {
            params.put("device_token", deviceToken);
        }

        Location location = WelraroSingleton.INSTANCE.getUserLocation();
        // Timestamps use this pattern in UTC whatever the device zone, so a time of 0 ms since the
        // epoch formats as 1970-01-01 00:00:00.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (location != null) {
            // Built by concatenating the two doubles, so 12.5 and -3.25 give "12.5,-3.25".
            params.put("location", "" + location.getLatitude() + "," + location.getLongitude());

            // When there is no address cached, send empty string
            String address = WelraroCache.INSTANCE.getCurrentUserAddress();
            params.put("location_address", address == null ? "" : address);
        } else {
            // Without a location both keys are still sent, as empty strings.
            params.put("location", "");
            params.put("location_address", "");
        }

        // Both timestamps get the same current time, even when no location was sent.
        String updatedAt = myFormat.format(new Date(System.currentTimeMillis()));
        params.put("location_updated_at", updatedAt);
        params.put("location_address_updated_at", updatedAt);

        GregorianCalendar cal = new GregorianCalendar();
        if (cal.getTimeZone() != null) {
            params.put("timezone", cal.getTimeZone().getID());
        }

        // Sent as a boolean value, not a string.
        params.put("battery_optimization_permission", AndroidUtils.isIgnoringBatteryOptimizations(WelraroLib.getAppContext()));

        return params;
    }

    static Map<String, Object> buildSignUpMap(SignUpData signUpData) {
        Map<String, Object> params = buildSignUpParams(signUpData);
        addSignUpFields(params, signUpData);

        // The hash is added last so it covers the sign-up fields; this method only returns the map
        // and does not send it.
        params.put("hash", buildHashString(params));

        return params;
    }

    static Map<String, Object> addSignUpFields(Map<String, Object> params, SignUpData signUpData) {
        // auth_code is put only for a non-empty token, while queueing is always true and auth_type
        // is put even when null.
        if (ValidationUtils.notNullNonEmpty(signUpData.authToken)) {
            params.put("auth_code", signUpData.authToken);
        }
        params.put("queueing", true);
        params.put("auth_type", signUpData.authType);
        // auth_id is sent for every type except "basic", including a null type, and only when the
        // id is non-empty.
        if (!"basic".equals(signUpData.authType)) {
            if (ValidationUtils.notNullNonEmpty(signUpData.authId)) {
                params.put("auth_id", signUpData.authId);
            }
        }
        return params;
    }

    static void injectAuthHash(Map<String, Object> params, OkHttpClient clientConfig, retrofit2.Callback<BaseApiResponse> callback) {
        // The service is built on each call from the given client, so each update can use its own
        // client.
        UserApi userService = ServiceFactory.createService(UserApi.class, clientConfig);

        // The hash is computed before the "hash" key is put, so it covers the caller's fields; the
        // caller's map is changed in place.
        params.put("hash", buildHashString(params));
        // enqueue returns at once, and the callback runs later when the response or failure
        // arrives.
        userService.updateUser(params).enqueue(callback);
    }

    static String buildHashString(Map<String, Object> params) {
        // Sorting by key makes the hash independent of HashMap iteration order.
        TreeMap<String, Object> sortedMap = new TreeMap<>(params);

        List<Object> list = new ArrayList<>();
        // Keys and values alternate in the list, so {b=2, a=1} becomes [a, 1, b, 2] before
        // hashing.
        for (Map.Entry<String, Object> stringObjectEntry : sortedMap.entrySet()) {
            list.add(stringObjectEntry.getKey());
            list.add(stringObjectEntry.getValue());
        }
        return StringUtils.getHashString(list.toArray());
    }

    static void deactivateUser(final Callback<Boolean> callback) {
        // Uses the service's default client and sends only the active flag and its hash, with no
        // user or device fields.
        UserApi userService = ServiceFactory.createService(UserApi.class);
        Map<String, Object> params = new HashMap<>();
        params.put("active", false);
        params.put("hash", buildHashString(params));

        userService.updateUser(params).enqueue(new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                // callback is called on every path without a null check, so it must not be null.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        callback.success(true);
                    } else {
                        callback.failure(new WelraroException(response.body().getError()));
                    }
                } else {
                    String error = "Unknown Reason";
                    try {
                        // The raw error body text becomes the message; if reading it fails,
                        // "Unknown Reason" is kept.
                        error = response.errorBody().string();
                    } catch (IOException e) {}

                    callback.failure(new WelraroException(error));
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // Connectivity is checked when the failure arrives, so an offline device gets a
                // fixed message instead of the throwable's text.
                if(!NetworkUtils.isNetworkAvailable(WelraroLib.getAppContext())){
                    callback.failure(new WelraroException("Network Unavailable"));
                }else {
                    callback.failure(new WelraroException(t.getMessage()));
                }
            }
        });
    }
}
