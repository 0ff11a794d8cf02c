/*
 * Performs sign-up and user restoration. Sign-up makes a background call whose response is parsed
 * and validated before credentials are saved to preferences; then the User is built and cached,
 * analytics events are sent and extensions are synced. The AsyncListener then connects MQTT with
 * the saved username, downloads taskbox icons and passes the User to the caller's callback, while
 * a WelraroException from the background step goes to callback.failure. Alongside this sit
 * device-token registration, which calls the server only when the token has changed and a user id
 * is stored, a retrying advertising-id fetch on its own thread, and rebuilding a pre-SDK user from
 * the old preference file.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.BaseApiResponse;
import ai.welraro.android.sdk.data.api.User2Response;
import ai.welraro.android.sdk.data.api.UserApi;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.RetryPolicy;
import ai.welraro.android.sdk.util.ServiceFactory;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Helper class with all the functions required for Sign Up process
 */
@SuppressWarnings("deprecation")
class SignUpHelper {

    /**
     * Pushes the token to CleverTap on every call, even an unchanged one, so forceSync reaches
     * CleverTap before the early return below; the server update happens only when the token
     * differs from the stored one.
     */
    static void registerDeviceToken(final Context context,
                                    final String token, boolean forceSync) {
        String oldDeviceToken = PrefUtils.getDeviceToken(context);
        AnalyticsManager.pushDeviceTokenToCleverTap(context, token, forceSync);
        // A repeated token stops here, before it is stored again or sent to the server.
        if (!TextUtils.isEmpty(oldDeviceToken) && oldDeviceToken.equals(token)) {
            return;
        }
        // Stored before the user-id and initialization checks, so a token that arrives before
        // login is still kept locally and those checks skip only the server request.
        PrefUtils.setDeviceToken(context, token);
        if (PrefUtils.getUserId(context).isEmpty()) {
            return;
        }
        if (!WelraroLib.isInitialized()) {
            return;
        }
        WelraroAsync.get(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    UserApi userApi = ServiceFactory.createService(UserApi.class);
                    // TreeMap iterates its keys in sorted order; the hash is computed before it is
                    // added to the map, so it is built from the device_token entry alone.
                    Map<String, Object> requestMap = new TreeMap<>();
                    requestMap.put("device_token", token);
                    requestMap.put("hash", UserRequests.buildHashString(requestMap));
                    Call<BaseApiResponse> call = userApi.updateUser(requestMap);
                    // The response is not inspected: any completed call yields true, an exception
                    // yields false, and no listener is passed to receive that result.
                    call.execute();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }, null);
    }

    /**
     * Syncs addresses and then banners; AppLifecycleManager syncs the same pair after its sync
     * tasks.
     */
    static void syncExtensions() {
        WelraroSingleton.INSTANCE.getExtensionApi().syncAddresses();
        WelraroSingleton.INSTANCE.getExtensionApi().syncBanners();
    }

    /**
     * Stores id, password, username and MQTT url in preferences and returns the username for
     * building the User; in signUp it runs only after validateMqttUrl and validateUserFields have
     * checked these values.
     */
    static String saveUserCredentials(User2Response user2Response) {
        PrefUtils.setUserId(WelraroLib.getAppContext(), user2Response.getId());
        PrefUtils.setPassword(WelraroLib.getAppContext(), user2Response.getPassword());
        String username = user2Response.getUserName();
        PrefUtils.setUsername(WelraroLib.getAppContext(), username);
        PrefUtils.setMqttUrl(WelraroLib.getAppContext(), user2Response.getMqttUrl());
        return username;
    }

    static void signUp(final SignUpData signUpData, final Callback<User> callback) {
        WelraroAsync.get(new Callable<User>() {
            @Override
            public User call() {
                Call<BaseApiResponse> signUpApiCall = ServiceFactory.createService(UserApi.class)
                        .postUser(UserRequests.buildSignUpMap(signUpData));
                // Each step below throws WelraroException on bad data. That stops the chain before
                // any credentials are saved or analytics events are sent.
                User2Response user2Response = parseSignUpResponse(signUpApiCall);
                validateMqttUrl(user2Response);
                validateUserFields(user2Response, true);
                String username = saveUserCredentials(user2Response);
                User user = buildUser(signUpData, username, user2Response);
                // Queue_Entered records the response's isWaiting flag alongside the sign-up
                // completion event.
                Map<String, Object> queueMap = new HashMap<String, Object>();
                queueMap.put("Queue_Entered", user2Response.isWaiting());
                AnalyticsManager.sendEvent("Sign_Up_Completed", queueMap);
                AnalyticsManager.enableCTNetworkReporting();
                syncExtensions();
                return user;
            }
        }, new AsyncListener<User>() {
            @Override
            public void onResponse(User response) {
                // With a null result, neither success nor failure is delivered to the callback.
                if (response == null) {
                    return;
                }
                // Connects using the username that saveUserCredentials wrote to preferences during
                // the background step, so this must follow that step's success.
                registerMqttUser();
                ImageLoader.downloadTaskboxIcons(WelraroLib.getAppContext());
                callback.success(response);
            }

            @Override
            public void onError(WelraroException welraroException) {
                callback.failure(welraroException);
            }
        });
    }

    static void registerMqttUser() {
        // Reads the username from preferences, so it is meaningful only after credentials have
        // been saved.
        String username = PrefUtils.getUsername(WelraroLib.getAppContext());
        MqttConnection mqttConnection = MqttConnection.getInstance(WelraroLib.getAppContext());
        mqttConnection.connect(username);
    }

    /**
     * Throws WelraroException on an I/O failure, a non-successful response, a false success flag,
     * or missing data.
     */
    static User2Response parseSignUpResponse(Call<BaseApiResponse> responseApiCall) {
        Response<BaseApiResponse> signUpApiResponse;
        try {
            signUpApiResponse = responseApiCall.execute();
        } catch (IOException e) {
            throw new WelraroException(e);
        }
        if (!ValidationUtils.isResponseSuccessful(signUpApiResponse)) {
            throw new WelraroException("Unexpected error in the sign up response! Please contact Examplecorp!");
        }
        BaseApiResponse signUpResponse = signUpApiResponse.body();
        // The HTTP call succeeded but the server's own success flag is false; the server's error
        // text becomes the exception message.
        if (!signUpResponse.isSuccess()) {
            throw new WelraroException(signUpResponse.getError());
        }
        JsonObject responseData = signUpResponse.getData();
        if (responseData == null) {
            throw new WelraroException("Unexpected error in the sign up response! Please contact Examplecorp!");
        }
        // Maps the data object onto User2Response with the shared Gson from AppConfig; fields
        // absent from the JSON stay null and are caught by the validators that follow in signUp.
        return AppConfig.getInstance().getGson().fromJson(responseData, User2Response.class);
    }

    /**
     * Combines sign-up input with the optional server response into a User, sends the details to
     * CleverTap, caches the User and, when createdAt parses, saves the sign-up time. user2Response
     * is null when a legacy user is restored, so every server-derived field is guarded.
     */
    static User buildUser(SignUpData signUpData, String username, User2Response user2Response) {
        AnalyticsManager.enableCleverTapForSdk();
        Map<String, Object> propertyMap = new HashMap<>();
        User.Builder userBuilder = new User.Builder();
        propertyMap.put("Identity", username);
        String userName = signUpData.userFullName;
        if (user2Response != null) {
            String user2ResponseName = user2Response.getName();
            // The server's name replaces the entered one only when it is non-empty and different;
            // the CleverTap Name property below is taken from the entered name, not from this
            // choice.
            if (ValidationUtils.notNullNonEmpty(user2ResponseName) && !user2ResponseName.equals(userName)) {
                userName = user2Response.getName();
            }
        }
        userBuilder.name(userName);
        propertyMap.put("Name", signUpData.userFullName);
        if (ValidationUtils.notNullNonEmpty(signUpData.userPhone)) {
            propertyMap.put("Phone", signUpData.userPhone);
            userBuilder.phone(signUpData.userPhone);
        }
        String userEmail = null;
        if (user2Response != null) {
            // Keeps the entered email unless the server gives a different non-empty one; for
            // example, entered null and server "x" gives "x", while entered "x" and server null
            // keeps "x".
            userEmail = preferNonEmpty(signUpData.userEmail, user2Response.getEmail());
        } else if (ValidationUtils.notNullNonEmpty(signUpData.userEmail)) {
            userEmail = signUpData.userEmail;
        }
        if (ValidationUtils.notNullNonEmpty(userEmail)) {
            propertyMap.put("Email", userEmail);
            userBuilder.email(userEmail);
        }
        if (user2Response != null) {
            userBuilder.otpVerified(user2Response.isOtpVerified());
        }
        User user = userBuilder.build();

        AnalyticsManager.setUserDetail(propertyMap);
        WelraroCache.INSTANCE.setUser(user);
        if (user2Response != null && user2Response.getCreatedAt() != null) {
            // Tries the format with milliseconds first, then the one without fractional seconds; a
            // value matching neither is logged and no sign-up time is stored.
            List<String> formats = Arrays.asList("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date date = ChatDateUtils.parseDateWithFormats(user2Response.getCreatedAt(), formats);
            if (date != null) {
                PrefUtils.setUserSignedUpTime(WelraroLib.getAppContext(), date.getTime());
            } else {
                AnalyticUtils.logException(new WelraroException(
                        "Date received in format received is different: " + user2Response.getCreatedAt()));
            }
        }
        return user;
    }

    /**
     * Returns preferred only when it is non-empty and differs from original; otherwise returns
     * original, which may itself be null or empty.
     */
    static String preferNonEmpty(String original, String preferred) {
        if (!ValidationUtils.notNullNonEmpty(preferred)
                || preferred.equals(original)) {
            return original;
        }
        return preferred;
    }

    /**
     * A missing url throws instead of returning false, so the true result only signals that the
     * check passed.
     */
    static boolean validateMqttUrl(User2Response user2Response) {
        if (!ValidationUtils.notNullNonEmpty(user2Response.getMqttUrl())) {
            String errorMessage = WelraroLib.getAppContext().getString(StringRes.error_invalid_mqtt_url);
            throw new WelraroException(errorMessage);
        }
        return true;
    }

    /**
     * signUp passes true, so bad fields end sign-up through an exception; when nothing throws, the
     * result is true only if all three fields pass.
     */
    static boolean validateUserFields(User2Response user2Response, boolean shouldThrowErrors) {
        boolean isIdValid = ValidationUtils.notNullNonEmpty(user2Response.getId(), shouldThrowErrors, "Unexpected error! Please contact Examplecorp regarding user id issue!");
        boolean isPasswordValid = ValidationUtils.notNullNonEmpty(user2Response.getPassword(), shouldThrowErrors, "Unexpected error! Please contact Examplecorp regarding password issue!");
        boolean isUsernameValid = ValidationUtils.notNullNonEmpty(user2Response.getUserName(), shouldThrowErrors, "Unexpected error! Please contact Examplecorp regarding username issue!");
        return isIdValid && isPasswordValid && isUsernameValid;
    }

    /**
     * Uses a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be
     * called on the main thread; Play services, I/O and security failures are retried with
     * RetryPolicy delays.
     */
    static void fetchAdvertisingId(final Context context) {
        new Thread(new Runnable() {
			@Override
			public void run() {
				// attempt runs from 1 to 7, so there are at most six waits, each of
				// RetryPolicy.getDelay(attempt).
				int attempt = 1;
				while (true) {
					try {
						String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
						LogUtils.logD("Auth", "Advertising Id --> " + advertisingId);
						PrefUtils.setAdvertisingId(context, advertisingId);
						break;
					} catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException | com.google.android.gms.common.GooglePlayServicesRepairableException | IOException | SecurityException e) {
						// On the last attempt the error is logged and the advertising id stays
						// unset; an interrupt during a wait also ends the loop after logging.
						if (attempt == RetryPolicy.MAXIMUM_ATTEMPTS) {
							AnalyticUtils.logException(e);
							break;
						} else {
							try {
								Thread.sleep(RetryPolicy.getDelay(attempt));
								attempt++;
							} catch (InterruptedException e1) {
								AnalyticUtils.logException(e1);
								break;
							}
						}
					}
				}
			}
		}).start();
    }

    /**
     * Returns the cached User if there is one; otherwise rebuilds one from the pre-SDK preference
     * file, which needs name, phone and email all present. It passes null as the server response
     * so buildUser skips server-only fields, and the phone also serves as the auth id.
     */
    static void restoreLegacyUser(Context context, Callback<User> callback) {
        User user = WelraroCache.INSTANCE.getUser();
        if (user != null) {
            callback.success(user);
        } else {
            SharedPreferences staticPreference = context.getSharedPreferences("WELRARO_PREFERENCES", Context.MODE_PRIVATE);
            String userName = staticPreference.getString("NAME", null);
            String userPhone = staticPreference.getString("USER_PHONE", null);
            String userEmail = staticPreference.getString("EMAIL", null);
            String username = PrefUtils.getUsername(context);
            if (userName != null && userPhone != null && userEmail != null) {
                callback.success(buildUser(new SignUpData.Builder("otp")
                        .userEmail(userEmail).userFullName(userName).userPhone(userPhone).authId(userPhone).build(), username, null));
            } else {
                // When any of the three values is missing, the USER_ID entry is removed from the
                // legacy file before the failure is reported.
                staticPreference.edit().remove("USER_ID").apply();
                callback.failure(new WelraroException(WelraroException.ERROR_WELRARO_OLD_USER_NOT_VALID, "Pre-SDK Examplecorp user doesn't have necessary user information"));
            }
        }
    }
}
