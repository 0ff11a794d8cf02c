/*
 * Holds static helpers that share no state of their own: a Gson that turns smart action JSON into
 * the model subclass named by its "type" field, a cold-start SDK initialiser, notification
 * cancelling, a background fetch of form search defaults, and image file helpers. The Gson pairs a
 * factory for the base model with field deserializers for the two actionable types nested inside
 * models. getDefaultData runs its network request through WelraroAsync, and only its listener
 * writes FormCache and sends the local broadcast. The image helpers go from a Bitmap to a
 * FileProvider Uri, then copy that Uri's bytes into the MediaStore gallery.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.InitDataCallback;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.FeedbackApi;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.ActionableDeserializer;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.ButtonModel;
import ai.welraro.android.sdk.data.api.model.NativeActionModel;
import ai.welraro.android.sdk.data.api.model.SystemMessageModel;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptModel;
import ai.welraro.android.sdk.data.api.model.silent.SilentModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedActionDeserializer;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyActionable;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.form.FormCache;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Static helpers of the SDK: the Gson for smart actions, cold-start init, notifications, form
 * defaults and image files.
 */
public class WelraroUtils {

    /**
     * Authority under which WelraroFileProvider is declared in the manifest.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".welraro.fileprovider";

    /**
     * The JSON field type picks which BaseSmartActionModel subclass is built; other types, and
     * requests for a subclass, use Gson's own adapter.
     */
    public static Gson buildGson() {
        // Each call builds a new Gson; ActionableDeserializer and TabbedActionDeserializer handle
        // Actionable and TabbedListTextOnlyActionable wherever those appear as fields inside the
        // chosen model.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new SmartActionAdapterFactory())
                .registerTypeAdapter(Actionable.class, new ActionableDeserializer())
                .registerTypeAdapter(TabbedListTextOnlyActionable.class, new TabbedActionDeserializer())
                .create();
    }

    private static class SmartActionAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Returning null makes Gson skip this factory, so a request for an exact subclass such
            // as TextModel gets Gson's usual adapter; that is why read below can ask gson for the
            // subclass adapter without landing back here.
            if (type.getRawType() != BaseSmartActionModel.class) {
                return null;
            }
            // getDelegateAdapter skips this factory, so baseAdapter is the adapter Gson would use
            // without it; calling gson.getAdapter(type) here would return this same adapter and
            // recurse without end.
            final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // A subclass instance is written with the adapter for its runtime class, so
                    // its own fields are kept instead of only the base fields.
                    if (value == null || value.getClass() == BaseSmartActionModel.class) {
                        baseAdapter.write(out, value);
                    } else {
                        ((TypeAdapter<T>) gson.getAdapter(value.getClass())).write(out, value);
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole value is read into a tree first, so "type" can be found wherever
                    // it sits in the object before the tree is bound to a class;
                    // {"type":"BUTTON",...} becomes a ButtonModel.
                    JsonElement element = elementAdapter.read(in);
                    Class<?> modelClass = null;
                    if (element != null && element.isJsonObject()) {
                        JsonElement typeElement = ((JsonObject) element).get("type");
                        // A missing "type", or one that is an object or array, leaves modelClass
                        // null; a numeric type such as 5 is read as "5" and falls to the default
                        // case.
                        if (typeElement != null && typeElement.isJsonPrimitive()) {
                            modelClass = modelClassFor(typeElement.getAsString());
                        }
                    }
                    // Unknown types, objects without a usable type, and non-object values such as
                    // arrays all become plain BaseSmartActionModel.
                    if (modelClass == null) {
                        return baseAdapter.fromJsonTree(element);
                    }
                    return (T) gson.getAdapter(modelClass).fromJsonTree(element);
                }
            };
        }

        /**
         * Matching is exact and case sensitive, so "text" gives null and the base model.
         */
        private static Class<?> modelClassFor(String type) {
            switch (type) {
                case "CAROUSEL":
                    return CarouselModel.class;
                case "BUTTON":
                    return ButtonModel.class;
                case "RECEIPT":
                    return ReceiptModel.class;
                case "TAB_LIST":
                    return TabbedListModel.class;
                case "TEXT":
                    return TextModel.class;
                case "SILENT":
                    return SilentModel.class;
                case "SYSTEM":
                    return SystemMessageModel.class;
                case "NATIVE_ACTION":
                    return NativeActionModel.class;
                default:
                    return null;
            }
        }
    }

    /**
     * Initialises the SDK when a component starts in a fresh process, with the InitData the
     * Application provides. Returns false when the Application does not implement InitDataCallback.
     */
    public static boolean initWelraroSDK(Application application) {
        // An already initialised SDK returns true without touching the Application, so init never
        // runs twice from here.
        if (WelraroLib.isInitialized()) {
            return true;
        }
        if (!(application instanceof InitDataCallback)) {
            return false;
        }
        WelraroLib.init(((InitDataCallback) application).getClientSetupData());
        // Re-checking after init reports whether the client setup data actually initialised the
        // SDK, not merely that init was called.
        return WelraroLib.isInitialized();
    }

    /**
     * Chat notifications are posted under the business id.
     */
    public static void clearNotificationForBusiness(Context context, int businessId) {
        // NotificationManagerCompat.cancel(id) removes only a notification posted with this id and
        // no tag.
        NotificationManagerCompat.from(context).cancel(businessId);
    }

    public static boolean isValueInt(float value) {
        // Casting drops any fraction, so 3.0f gives true and 3.5f gives false; NaN casts to 0 and
        // compares unequal, giving false.
        return value == (int) value;
    }

    /**
     * An empty array has nothing to fail, so it returns true.
     */
    public static boolean areAllTrue(boolean[] values) {
        for (boolean value : values) {
            if (!value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the default results of a form search source into FormCache, then broadcasts
     * intent_filter_search_data_available with the url. Results the server marks as not
     * cacheable are dropped on the next location change.
     */
    public static void getDefaultData(final String url) {
        WelraroAsync.get(new Callable<QueryResults.QueryResultsWrapper>() {
            @Override
            public QueryResults.QueryResultsWrapper call() throws Exception {
                Location location = WelraroSingleton.INSTANCE.getUserLocation();
                // With no known location the request still goes out, with 0.0 for both
                // coordinates.
                double latitude = location != null ? location.getLatitude() : 0.0;
                double longitude = location != null ? location.getLongitude() : 0.0;
                // execute() blocks the thread it runs on until the reply arrives; body() is null
                // for a non-success reply, which onResponse treats as no data.
                return ServiceFactory.createService(FeedbackApi.class)
                        .fetchNearbyResults(url, PrefUtils.getUserId(WelraroLib.getAppContext()), latitude, longitude)
                        .execute().body();
            }
        }, new AsyncListener<QueryResults.QueryResultsWrapper>() {
            @Override
            public void onResponse(QueryResults.QueryResultsWrapper response) {
                // With no data nothing is cached, yet the broadcast below still goes out, so
                // receivers must expect FormCache to have no entry for url.
                if (response != null && response.getData() != null) {
                    if (!response.isShouldCache()) {
                        FormCache.addCacheKey(url);
                    }
                    // The url is both the cache key and the broadcast extra, so receivers look up
                    // the results with the url they get.
                    FormCache.getCache().put(url, response.getData());
                }
                Intent intent = new Intent(Constants.INTENT_FILTER_SEARCH_DATA_AVAILABLE);
                intent.putExtra(Constants.INTENT_EXTRA_KEY_URL, url);
                LocalBroadcastManager.getInstance(WelraroLib.getAppContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Empty when no user is cached.
     */
    public static String getUserFirstName() {
        User user = WelraroCache.INSTANCE.getUser();
        return user != null ? user.getFirstName() : "";
    }

    /**
     * Writes the bitmap as a JPEG into the app's pictures folder and returns a content Uri for it
     * from WelraroFileProvider, or null if the write fails.
     */
    public static Uri createAndReturnImageUri(Context context, Bitmap bitmap) {
        try {
            // If mkdirs fails, the FileOutputStream below throws FileNotFoundException, an
            // IOException, and the method returns null.
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "welraro");
            dir.mkdirs();
            // Names have one-second resolution, so two calls within the same second write the same
            // file, the later replacing the earlier.
            String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
            File file = new File(dir, name + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths or the authority does not match the manifest, which is
            // why that exception is caught with IOException.
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        } catch (IOException | IllegalArgumentException e) {
            AnalyticUtils.logException(e);
            return null;
        }
    }

    /**
     * Copies the image behind fileUri into the device's picture gallery.
     */
    public static void saveFileToDevice(Context context, Uri fileUri) {
        if (fileUri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The gallery entry is named after the last path segment of the source Uri, and is always
        // labelled as a JPEG.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileUri.getLastPathSegment());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri galleryUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the resolver cannot create the entry; there is then nowhere to
        // copy to.
        if (galleryUri == null) {
            return;
        }
        // Either open call can return null, and the read or write would then throw
        // NullPointerException, which is why that is caught along with IOException.
        try (InputStream in = context.getContentResolver().openInputStream(fileUri);
             OutputStream out = context.getContentResolver().openOutputStream(galleryUri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            AnalyticUtils.logException(e);
        }
    }

    /**
     * The address lines joined with ", ".
     */
    public static String getAddressStringFromAddress(Address address) {
        ArrayList<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex is -1 for an address with no lines, so the loop never runs and
        // the result is an empty string.
        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
            lines.add(address.getAddressLine(index));
        }
        return android.text.TextUtils.join(", ", lines);
    }
}
