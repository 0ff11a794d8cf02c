/*
 * Builds the JSON and request objects the SDK sends to its backend, and holds the one Gson
 * instance used to read smart-action payloads. The user-data builders start from device,
 * preference and location fields, and the first-login variant adds account fields on top of that
 * base. The payment builders share one private assembler that adds the chat id, hash and payment
 * sources, while the wallet top-up path builds its request inline. Smaller helpers write a bitmap
 * to public storage, strip query strings and check whether a package is installed.
 */
package co.welraro.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.AppDetails;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.ActionableDeserializer;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.TextModel;
import co.welraro.sdk.model.banner.BannerModel;
import co.welraro.sdk.model.button.ButtonModel;
import co.welraro.sdk.model.carousel.CarouselModel;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.InitiateTransactionRequest;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.payment.PaymentSource;
import co.welraro.sdk.model.receipt.ReceiptModel;
import co.welraro.sdk.model.response.User2Response;
import co.welraro.sdk.model.tabbedList.TabbedActionDeserializer;
import co.welraro.sdk.model.tabbedList.TabbedListModel;
import co.welraro.sdk.model.tabbedList.TabbedListTextOnlyActionable;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IOUtils {
    /**
     * Sent for location and address when no location is known, so both keys are written in either
     * branch of the user payload.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Key names for the user-data payload; addProperty with an existing key replaces its value, so
     * the first-login builder can set keys the base payload already holds.
     */
    private static final String JSON_PARAM_LOGINMETHOD = "login_method";
    private static final String JSON_PARAM_FIRST_LOGIN = "first_login";
    private static final String JSON_PARAM_USERNAME = "user_name";
    private static final String JSON_PARAM_NAME = "name";
    private static final String JSON_PARAM_EMAIL = "email";
    private static final String JSON_PARAM_PASSWORD = "password";
    private static final String JSON_PARAM_OTP = "otp_code";
    private static final String JSON_PARAM_DEVICE_TOKEN = "device_token";
    private static final String JSON_PARAM_PACKAGE = "package_name";
    private static final String JSON_PARAM_BUILD_VERSION = "build_version";
    private static final String JSON_PARAM_OS_VERSION = "os_version";
    private static final String JSON_PARAM_PHONE_MODEL = "phone_model";
    private static final String JSON_PARAM_DEVICE_PLATFORM = "device_platform";
    private static final String JSON_PARAM_LOCATION_ADDRESS = "location_address";
    private static final String JSON_PARAM_LOCATION_UPDATED_AT = "location_updated_at";
    private static final String JSON_PARAM_LOCATION_ADDRESS_UPDATED_AT = "location_address_updated_at";
    private static final String JSON_PARAM_LOCATION = "location";
    private static final String JSON_PARAM_ATTRIBUTION_ID = "attribution_id";
    private static final String JSON_PARAM_ADVERTISING_ID = "advertising_id";
    private static final String JSON_PARAM_ENTERING = "entering";
    private static final String JSON_PARAM_ONLINE = "online";
    private static final String JSON_PARAM_LOGIN_ID = "login_id";

    /**
     * Built once in the static block below and returned by getGson, so every caller shares the
     * same adapters.
     */
    private static final Gson WELRARO_GSON;

    static {
        // Reads the "type" field of each smart-action object to choose the subclass, so a payload
        // with type CAROUSEL becomes a CarouselModel; a label that is not registered here makes
        // parsing throw JsonParseException.
        RuntimeTypeAdapterFactory<BaseSmartActionModel> runtimeTypeAdapterFactory =
                RuntimeTypeAdapterFactory.of(BaseSmartActionModel.class, "type")
                    .registerSubtype(CarouselModel.class, "CAROUSEL")
                    .registerSubtype(ButtonModel.class, "BUTTON")
                    .registerSubtype(ReceiptModel.class, "RECEIPT")
                    .registerSubtype(TabbedListModel.class, "TAB_LIST")
                    .registerSubtype(BannerModel.class, "BANNERS")
                    .registerSubtype(TextModel.class, "TEXT");

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(runtimeTypeAdapterFactory);
        // Gson uses these two deserializers whenever it meets a field declared as Actionable or
        // TabbedListTextOnlyActionable inside a model.
        builder.registerTypeAdapter(Actionable.class, new ActionableDeserializer());
        builder.registerTypeAdapter(TabbedListTextOnlyActionable.class, new TabbedActionDeserializer());

        WELRARO_GSON = builder.create();
    }

    /**
     * Used only for image file names; the hyphen-separated pattern keeps slashes and colons out of
     * the name.
     */
    private static final java.text.SimpleDateFormat STORAGE_TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    /**
     * Accepts text only if it is the literal null or starts and ends with a square or curly
     * bracket pair, then counts it as a smart action only when the Gson parse finishes without
     * throwing; the parsed result is discarded.
     */
    public static boolean isHSLBasedJson(String incomingJson) {
        boolean isHSLBasedJson = false;

        if (incomingJson != null && ("null".equals(incomingJson) ||
                (incomingJson.startsWith("[") && incomingJson.endsWith("]")) ||
                (incomingJson.startsWith("{") && incomingJson.endsWith("}")))) {
            // Any exception, including a missing or unknown type label, is swallowed and leaves
            // the answer false.
            try {
                HslUtils.getSmartActionModel(incomingJson);
                isHSLBasedJson = true;
            } catch (Exception ignored) {}
        }

        return isHSLBasedJson;
    }

    public static Gson getGson() {
        return WELRARO_GSON;
    }

    /**
     * Writes the bitmap as a full-quality JPEG into a folder named after the app under the public
     * Pictures directory and returns a file Uri, or null if an IOException occurs.
     */
    public static Uri createAndReturnImageUri(final Bitmap bitmap) {
        Uri uri = null;
        try {
            String file_path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/" + Functions.getAppName();
            File dir = new File(file_path);
            // The mkdir result is not checked; an existing folder is fine, and a folder that could
            // not be made surfaces as an IOException from the stream below.
            dir.mkdir();
            String curTime = DatetimeUtils.getCurrentTime(STORAGE_TIME_FORMAT);
            // Names come from the current time to the second, so two images saved within the same
            // second get the same name and the later write replaces the earlier file.
            File file = new File(dir, curTime + ".jpg");
            FileOutputStream fOut;
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            uri = Uri.fromFile(file);
        } catch (IOException ignore) {
        }
        return uri;
    }

    /**
     * Drops everything from the first question mark on, so a/b?x=1&y=2 gives a/b; a string without
     * a question mark is returned unchanged.
     */
    public static String getUrlWithPathsFromFullUrl(String fullUrl) {
        int index = fullUrl.indexOf('?');
        if (index < 0) {
            return fullUrl;
        }
        return fullUrl.substring(0, index);
    }

    /**
     * Starts from the general user payload, removes the online flag, then adds account fields from
     * the User; optional fields are added only when non-null, and the temporary login id only when
     * non-zero.
     */
    public static JsonObject getFirstTimeLoginJsonForUser2(User user) throws PackageManager.NameNotFoundException {
        JsonObject data = getJsonForUser2();
        data.remove(JSON_PARAM_ONLINE);
        data.addProperty(JSON_PARAM_USERNAME, user.getUsername());
        data.addProperty(JSON_PARAM_LOGINMETHOD, user.getLoginMethod());
        data.addProperty(JSON_PARAM_FIRST_LOGIN, true);
        if (user.getName() != null) data.addProperty(JSON_PARAM_NAME, user.getName());
        if (user.getEmail() != null) data.addProperty(JSON_PARAM_EMAIL, user.getEmail());
        if (user.getDeviceToken() != null) data.addProperty(JSON_PARAM_DEVICE_TOKEN, user.getDeviceToken());
        if (user.getPassword() != null) data.addProperty(JSON_PARAM_PASSWORD, user.getPassword());
        if (user.getTempLoginId() != 0) data.addProperty(JSON_PARAM_LOGIN_ID, user.getTempLoginId());
        if (user.getOtp() != null) data.addProperty(JSON_PARAM_OTP, user.getOtp());

        // Repeats the base payload's advertising step, so with an unchanged stored value it only
        // rewrites the same two keys.
        String advertisingID = Preferences.getAdvertisingID();
        if (!advertisingID.isEmpty()) {
            data.addProperty(JSON_PARAM_ADVERTISING_ID, advertisingID);
            data.addProperty(JSON_PARAM_ATTRIBUTION_ID, advertisingID);
        }

        return data;
    }

    /**
     * Default form, with the entering flag left out.
     */
    public static JsonObject getJsonForUser2() throws PackageManager.NameNotFoundException, JsonParseException {
        return getJsonForUser2(false);
    }

    /**
     * Collects name and email when stored, app and device details, advertising and device-token
     * values when present, a location block and the online flag. Location and address keys are
     * written in both branches, with empty strings when no location is known.
     */
    public static JsonObject getJsonForUser2(boolean entering)
            throws PackageManager.NameNotFoundException, JsonParseException {
        JsonObject jsonObject = new JsonObject();

        if (!TextUtils.isEmpty(Preferences.getName())) {
            jsonObject.addProperty(JSON_PARAM_NAME, Preferences.getName());
        }
        if (!TextUtils.isEmpty(Preferences.getEmail())) {
            jsonObject.addProperty(JSON_PARAM_EMAIL, Preferences.getEmail());
        }
        jsonObject.addProperty(JSON_PARAM_PACKAGE, Functions.getPackageName());
        jsonObject.addProperty(JSON_PARAM_BUILD_VERSION, AppDetails.getAppVersionName());
        jsonObject.addProperty(JSON_PARAM_OS_VERSION, Build.VERSION.RELEASE);
        // Manufacturer and model are joined by one space.
        jsonObject.addProperty(JSON_PARAM_PHONE_MODEL, Build.MANUFACTURER + " " + Build.MODEL);
        jsonObject.addProperty(JSON_PARAM_DEVICE_PLATFORM, 0);

        String advertisingID = Preferences.getAdvertisingID();
        if (!advertisingID.isEmpty()) {
            jsonObject.addProperty(JSON_PARAM_ADVERTISING_ID, advertisingID);
            jsonObject.addProperty(JSON_PARAM_ATTRIBUTION_ID, advertisingID);
        }
        if (!TextUtils.isEmpty(Preferences.getDeviceToken())) {
            jsonObject.addProperty(JSON_PARAM_DEVICE_TOKEN, Preferences.getDeviceToken());
        }

        // Timestamps are formatted in UTC as year-month-day and 24-hour time with seconds, so the
        // value does not depend on the device time zone.
        Location currentLocation = WelraroSingleton.INSTANCE.getUserLocation();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (currentLocation != null) {
            // Coordinates go out as one latitude,longitude string, and both timestamps take the
            // fix time of the location rather than the current time.
            jsonObject.addProperty(JSON_PARAM_LOCATION, currentLocation.getLatitude() + "," + currentLocation.getLongitude());
            jsonObject.addProperty(JSON_PARAM_LOCATION_ADDRESS, User.getUserCurrentAddress());
            Date date = new Date(currentLocation.getTime());
            String formattedTimestamp = dateTimeFormat.format(date);
            jsonObject.addProperty(JSON_PARAM_LOCATION_UPDATED_AT, formattedTimestamp);
            jsonObject.addProperty(JSON_PARAM_LOCATION_ADDRESS_UPDATED_AT, formattedTimestamp);
        } else {
            jsonObject.addProperty(JSON_PARAM_LOCATION, EMPTY_STRING);
            jsonObject.addProperty(JSON_PARAM_LOCATION_ADDRESS, EMPTY_STRING);

            // Without a location, both timestamps fall back to the current time.
            String formattedTimestamp = dateTimeFormat.format(new Date(System.currentTimeMillis()));
            jsonObject.addProperty(JSON_PARAM_LOCATION_UPDATED_AT, formattedTimestamp);
            jsonObject.addProperty(JSON_PARAM_LOCATION_ADDRESS_UPDATED_AT, formattedTimestamp);
        }

        if (!TextUtils.isEmpty(Preferences.getDeviceToken())) {
            jsonObject.addProperty(JSON_PARAM_DEVICE_TOKEN, Preferences.getDeviceToken());
        }

        // The entering key is added only when true and is never sent as false.
        if (entering) {
            jsonObject.addProperty(JSON_PARAM_ENTERING, true);
        }

        jsonObject.addProperty(JSON_PARAM_ONLINE, User.isOnline());

        return jsonObject;
    }

    /**
     * Sends only the online flag to the user-update endpoint, and only when the stored user is
     * verified; the call is asynchronous and both callbacks ignore the outcome.
     */
    public static void sendUser2WithUserOffline() {

        if (Preferences.isVerified()) {
            try {
                JSONObject user2Json = new JSONObject();
                user2Json.put(JSON_PARAM_ONLINE, User.isOnline());
                // The org.json object is serialized and parsed again to get the Gson JsonObject
                // that RetrofitUtils.updateUserData takes.
                JsonElement element = new JsonParser().parse(user2Json.toString());
                JsonObject jsonObject = element.getAsJsonObject();
                RetrofitUtils.updateUserData(jsonObject, new Callback<User2Response>() {
                    @Override
                    public void success(User2Response user2Response, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            } catch (JSONException e) {
                // A failure to build the JSON is reported to analytics, and nothing is sent.
                Analytics.onExceptionThrown(e);
            }
        }
    }

    /**
     * Splits the payment between two sources: source 1 takes the amount minus partialAmount and
     * source 2 takes partialAmount, so an amount of 100 with partialAmount 30 gives 70 and 30.
     * partialAmount is used as given, so 120 against 100 gives -20 and 120.
     */
    public static InitiateTransactionRequest getDualTransactionRequest(
            CouponDetail couponDetail, float partialAmount, PaymentSmartAction paymentInfo, String chatId) {
        PaymentSource walletSource = new PaymentSource(1,
                paymentInfo.getAmount() - partialAmount);
        PaymentSource thirdPartySource = new PaymentSource(2,
                partialAmount);
        List<PaymentSource> paymentSources = Arrays.asList(walletSource, thirdPartySource);

        return getTransactionRequest(paymentInfo, chatId, paymentSources, couponDetail);
    }

    /**
     * Sends the whole amount through the one payment method given.
     */
    public static InitiateTransactionRequest getSingleTransactionRequest(
            CouponDetail couponDetail, int paymentMethod, PaymentSmartAction paymentInfo, String chatId) {
        PaymentSource paymentSource = new PaymentSource(paymentMethod, paymentInfo.getAmount());
        return getTransactionRequest(paymentInfo, chatId, Collections.singletonList(paymentSource), couponDetail);
    }

    public static InitiateTransactionRequest getAddToWalletTransactionRequest(float amount) {
        return getAddToWalletTransactionRequest(amount, null);
    }

    /**
     * Builds a top-up request for the current user. One source with id 1 carries the full amount,
     * the business ids and platform are 0, remark and merchant are both smart_wallet, and data is
     * an empty object. The hash and transaction type use 3 where the payment path uses 1. chat_id
     * goes into appData only when chatId is non-null, so the one-argument overload sends an empty
     * appData.
     */
    public static InitiateTransactionRequest getAddToWalletTransactionRequest(float amount, String chatId) {
        PaymentSource paymentSource = new PaymentSource(1,
                amount);

        JsonObject appData = new JsonObject();
        if (chatId != null) {
            appData.add("chat_id", new JsonPrimitive(chatId));
        }
        String hash = StringUtils.getHashString(amount, 3,
                Preferences.getUsername());
        return new InitiateTransactionRequest().amount(amount)
                .appData(appData)
                .businessId(0)
                .originBusinessId(0)
                .remark("smart_wallet")
                .merchant("smart_wallet")
                .platform(0)
                .data(new JsonObject())
                .userId(Preferences.getUserId())
                .transactionType(3)
                .paymentSourceList(Collections.singletonList(paymentSource))
                .hash(hash);
    }

    /**
     * Shared assembler for the payment requests. Amount, business ids, merchant, remark and data
     * come from the smart action, while the user id and the username for the hash come from
     * preferences. The hash is computed from the same getAmount value the request carries.
     */
    private static InitiateTransactionRequest getTransactionRequest(PaymentSmartAction paymentInfo,
                                                                    String chatId,
                                                                    List<PaymentSource> paymentSourceList,
                                                                    CouponDetail couponDetail) {
        JsonObject appData = new JsonObject();
        if (chatId != null) {
            appData.add("chat_id", new JsonPrimitive(chatId));
        }

        String hash = StringUtils.getHashString(paymentInfo.getAmount(),
                1, Preferences.getUsername());

        InitiateTransactionRequest transactionRequest = new InitiateTransactionRequest()
                .amount(paymentInfo.getAmount())
                .businessId(paymentInfo.getBusinessId())
                .merchant(paymentInfo.getMerchant())
                .originBusinessId(paymentInfo.getOriginBusinessId())
                .platform(0)
                .remark(paymentInfo.getRemark())
                .userId(Preferences.getUserId())
                .data(paymentInfo.getData())
                .appData(appData)
                .transactionType(1)
                .paymentSourceList(paymentSourceList)
                .hash(hash);

        // The coupon is set only when one is given; otherwise the request leaves it unset.
        if (couponDetail != null) {
            transactionRequest.couponDetail(couponDetail);
        }

        return transactionRequest;
    }

    /**
     * Returns false when the package manager reports no such package and also on any runtime error
     * from the lookup, so a failing lookup counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }
}
