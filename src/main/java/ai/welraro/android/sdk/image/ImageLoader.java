/*
 * Static front over the SDK's image service, which getService fetches from WelraroSingleton. It
 * loads images asynchronously into views or listeners, loads them blocking with a placeholder
 * fallback, and prefetches them in the background. A fixed registry maps short image names to
 * asset file paths, and getImageUrl builds the full URL by inserting the density bucket from
 * AppConfig. Asynchronous methods check whether the context is a finishing Activity before
 * starting and again before delivering a success, and silently drop the work or result when it is.
 * The two background prefetch methods ask the service which URLs are already cached and pass only
 * the others to downloadOnly.
 */
package ai.welraro.android.sdk.image;

import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.data.local.cache.BusinessCache;
import ai.welraro.android.sdk.data.local.cache.TaskDao;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ImageLoader2;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ResultCallback;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

@Keep
public final class ImageLoader {
    private static final String TAG = "ImageLoader_";

    /**
     * Keys are the IMAGE_* names. Every value starts with a slash so it can be appended directly
     * after the density bucket in getImageUrl. LinkedHashMap keeps insertion order, so
     * downloadResources walks the names in the order the static block registers them. The map is
     * mutable and package-visible, and downloadResources reads it from a WelraroAsync task.
     */
    static final Map<String, String> imageToUrlNameMap = new LinkedHashMap<>();

    /**
     * These names are the only keys getImageUrl accepts. The static block below registers each
     * constant, so every one of them resolves to a path.
     */
    public static final String IMAGE_PLUS = "plus";
    public static final String IMAGE_MESSAGE = "message";
    public static final String IMAGE_CALL_WHITE = "call";
    public static final String IMAGE_THUMB_WHITE = "thumb";
    public static final String IMAGE_TICK_MARK = "tickmark";
    public static final String IMAGE_MAP_WHITE = "map";
    public static final String IMAGE_WEB_WHITE = "web";
    public static final String IMAGE_ERROR_INBOX = "error_inbox";
    public static final String IMAGE_SHARE_WHITE = "share";
    public static final String IMAGE_SETTINGS_WHITE = "settings";
    public static final String IMAGE_GIVE_FEEDBACK_WHITE = "feedback";
    public static final String IMAGE_WHY_WHITE = "why";
    public static final String IMAGE_MOVIE_FILTER = "movie_filter";
    public static final String IMAGE_SHORTCUT_BACKGROUND = "shortcut_background";
    public static final String IMAGE_ATTACH = "attach";
    public static final String IMAGE_GOOGLE_PLAY = "google_play";
    public static final String IMAGE_CAMERA = "simple_camera_white";
    public static final String IMAGE_EMAIL_WHITE = "email";
    public static final String IMAGE_RUPEE_WHITE = "rupee";
    public static final String IMAGE_STAR = "star";
    public static final String IMAGE_CONTACTS = "contacts";
    public static final String IMAGE_CONTACT_PICKER = "contact_picker";
    public static final String IMAGE_ARROW_RIGHT = "arrow_right";
    public static final String IMAGE_OTP_PHONE_ICON = "otp_phone_icon";
    public static final String IMAGE_WALLET_CREATE = "img_wallet_create";

    static {
        imageToUrlNameMap.put(IMAGE_SHORTCUT_BACKGROUND, "/img_app_shortcut.png");
        imageToUrlNameMap.put(IMAGE_ATTACH, "/ic_action_attach.png");
        imageToUrlNameMap.put(IMAGE_SHARE_WHITE, "/ic_smart_action_share.png");
        imageToUrlNameMap.put(IMAGE_CALL_WHITE, "/ic_smart_action_call.png");
        imageToUrlNameMap.put(IMAGE_MESSAGE, "/ic_action_write.png");
        imageToUrlNameMap.put(IMAGE_GOOGLE_PLAY, "/ic_smart_action_black_playstore.png");
        imageToUrlNameMap.put(IMAGE_ERROR_INBOX, "/emoji_error_mono.png");
        imageToUrlNameMap.put(IMAGE_EMAIL_WHITE, "/ic_smart_action_email.png");
        imageToUrlNameMap.put(IMAGE_WEB_WHITE, "/ic_smart_action_web.png");
        imageToUrlNameMap.put(IMAGE_MAP_WHITE, "/ic_smart_action_map.png");
        imageToUrlNameMap.put(IMAGE_RUPEE_WHITE, "/ic_smart_action_rupee.png");
        imageToUrlNameMap.put(IMAGE_THUMB_WHITE, "/ic_smart_action_thumb.png");
        imageToUrlNameMap.put(IMAGE_SETTINGS_WHITE, "/ic_smart_action_setting.png");
        imageToUrlNameMap.put(IMAGE_GIVE_FEEDBACK_WHITE, "/ic_smart_action_give_feedback.png");
        imageToUrlNameMap.put(IMAGE_WHY_WHITE, "/ic_smart_action_why.png");
        imageToUrlNameMap.put(IMAGE_ARROW_RIGHT, "/ic_action_arrow_line_right.png");
        imageToUrlNameMap.put(IMAGE_CONTACT_PICKER, "/ic_smart_action_phonebook.png");
        imageToUrlNameMap.put(IMAGE_MOVIE_FILTER, "/ic_smart_action_movie_filter.png");
        imageToUrlNameMap.put(IMAGE_CAMERA, "/ic_smart_action_camera.png");
        imageToUrlNameMap.put(IMAGE_STAR, "/ic_smart_action_star.png");
        imageToUrlNameMap.put(IMAGE_PLUS, "/ic_action_plus.png");
        imageToUrlNameMap.put(IMAGE_TICK_MARK, "/ic_action_tick.png");
        imageToUrlNameMap.put(IMAGE_CONTACTS, "/ic_form_people.png");
        imageToUrlNameMap.put(IMAGE_WALLET_CREATE, "/img_wallet_create.png");
        imageToUrlNameMap.put(IMAGE_OTP_PHONE_ICON, "/img_otp.png");
    }

    /**
     * Wraps the URL as the request's tag and loads it with no listener, so the image is shown but
     * the caller gets no callback for success or failure.
     */
    public static void downloadInto(ImageView into, String url) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setTag(url);
        downloadInto(into, builder.build(), null);
    }

    public static void downloadInto(ImageView into, ImageRequest imageRequest) {
        downloadInto(into, imageRequest, null);
    }

    /**
     * Returns without starting a load if the view's context is a finishing Activity. On success,
     * the listener is skipped when it is null or when the context has become a finishing Activity
     * by then. On error, a non-null listener is always called with the service's exception
     * wrapped, even if the Activity is finishing.
     */
    public static void downloadInto(ImageView into, ImageRequest imageRequest, AsyncListener<Drawable> listener) {
        if (isContextAnActivityWhichIsFinishing(into.getContext())) return;
        getService().loadInto(into, imageRequest, new ResultCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                deliverDrawable(result);
            }

            private void deliverDrawable(Drawable result) {
                if (listener == null || isContextAnActivityWhichIsFinishing(into.getContext())) {
                    return;
                }
                listener.onResponse(result);
            }

            @Override
            public void onError(Exception exception) {
                // The original exception is kept as the cause of the WelraroException.
                if (listener != null) {
                    listener.onError(new WelraroException(exception));
                }
            }
        });
    }

    /**
     * Asks the service to fetch the image without displaying it. Nothing happens when the context
     * is a finishing Activity.
     */
    public static void downloadOnly(Context context, String url) {
        if (isContextAnActivityWhichIsFinishing(context)) return;
        getService().prefetch(context, url);
    }

    /**
     * Each URL goes to downloadOnly in list order, so the finishing-Activity check runs once per
     * URL. An empty list does nothing, and a null list throws NullPointerException in the
     * for-each.
     */
    public static void downloadOnlyAllImages(Context context, List<String> imageURLs) {
        for (String imageURL : imageURLs) {
            LogUtils.logD(TAG, "Downloading now! : " + imageURL);
            downloadOnly(context, imageURL);
        }
    }

    /**
     * Runs on WelraroAsync with a null listener, so neither the result nor an exception from call()
     * reaches the caller. getImageUrl cannot throw here because every name comes from the map's
     * own keys.
     */
    public static void downloadResources(final Context context) {
        Callable<Boolean> imageResourcesDownloader = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Set<String> imageNames = imageToUrlNameMap.keySet();
                List<String> allImages = new ArrayList<>();
                for (String currentImageName : imageNames) {
                    String currentImageURL = getImageUrl(currentImageName);
                    boolean isImageAlreadyCached = getService().isCached(context, currentImageURL);
                    LogUtils.logD(TAG, "imageURL :: " + currentImageURL + " --> " + ((isImageAlreadyCached) ? "Found In cache" : "Not found In cache"));
                    // Because only URLs the service reports as uncached are collected, a second
                    // run fetches just what is still missing.
                    if (!isImageAlreadyCached) {
                        allImages.add(currentImageURL);
                    }
                }

                downloadOnlyAllImages(context, allImages);
                return true;
            }
        };
        WelraroAsync.get(imageResourcesDownloader, null);
    }

    /**
     * allImages is created once for all businesses, and downloadOnlyAllImages runs after each
     * active business's tasks are scanned. Tasks with a null or empty icon URL are skipped. Like
     * downloadResources, this runs on WelraroAsync with no listener.
     */
    public static void downloadTaskboxIcons(final Context context) {
        Callable<Boolean> imageResourcesDownloader = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only businesses that the cache returns as active and that also report isActive
                // are scanned.
                List<Business> businesses = BusinessCache.getInstance().getActiveBusinesses();
                String imageURL;
                List<String> allImages = new ArrayList<>();
                for (Business currentBusiness : businesses) {
                    if (currentBusiness.isActive()) {
                        LogUtils.logD(TAG, "Downloading task images for Business :: " + currentBusiness.getName());
                        List<TaskModel> allTasks = TaskDao.getInstance().getTasksForBusiness(currentBusiness.getId());
                        for (TaskModel currentTask : allTasks) {
                            imageURL = currentTask.getIconUrl();
                            if (!ValidationUtils.notNullNonEmpty(imageURL)) continue;
                            LogUtils.logD(TAG, "Downloading images for Task :: " + currentTask.getQuestion());
                            boolean isImageAlreadyCached = getService().isCached(context, imageURL);
                            LogUtils.logD(TAG, "imageURL :: " + imageURL + " --> " + ((isImageAlreadyCached) ? "Found In cache" : "Not found In cache"));
                            if (!isImageAlreadyCached) {
                                allImages.add(imageURL);
                            }
                        }

                        downloadOnlyAllImages(context, allImages);
                    }
                }
                return true;
            }
        };
        WelraroAsync.get(imageResourcesDownloader, null);
    }

    /**
     * The listener must be non-null, because both callbacks call it without a check. A success is
     * dropped if the context has become a finishing Activity, while an error is always passed on,
     * wrapped in WelraroException.
     */
    public static void getBitmap(final Context context, ImageRequest imageRequest, final AsyncListener<Bitmap> listener) {
        if (isContextAnActivityWhichIsFinishing(context)) return;
        getService().loadBitmapAsync(context, imageRequest, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                deliverBitmap(result);
            }

            private void deliverBitmap(Bitmap result) {
                if (isContextAnActivityWhichIsFinishing(context)) return;
                listener.onResponse(result);
            }

            @Override
            public void onError(Exception exception) {
                listener.onError(new WelraroException(exception));
            }

        });
    }

    /**
     * Uses the placeholder fallback by default.
     */
    public static Bitmap getBitmapSync(Context context, ImageRequest imageRequest) {
        return getBitmapSync(context, imageRequest, true);
    }

    /**
     * With enableImageFallback true, a null bitmap from the service is replaced by the SDK
     * placeholder decoded from app resources. With false, null is returned as is, so callers must
     * handle it.
     */
    public static Bitmap getBitmapSync(Context context, ImageRequest imageRequest, boolean enableImageFallback) {
        Bitmap bitmap = getService().loadBitmap(context, imageRequest);

        if (enableImageFallback && bitmap == null) {
            return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_placeholder_haptiklib);
        }

        return bitmap;
    }

    /**
     * Joins the asset host, the current density bucket and iconId, so iconId "7" gives a path
     * ending in "/ic_coupon_7.png". iconId is not checked; a null iconId becomes the text "null"
     * through string concatenation.
     */
    public static String getCouponIconUrl(String iconId) {
        return "https://mobileassets.haptikapi.com/" + AppConfig.getInstance().getDensityBucket() + "/ic_coupon_" + iconId + ".png";
    }


    /**
     * Applies the same finishing-Activity checks as getBitmap, and the listener must be non-null.
     * On error the listener gets a new WelraroException with a fixed message, and the service's
     * exception is not attached.
     */
    public static void getDrawable(final Context context, ImageRequest imageRequest, final AsyncListener<Drawable> listener) {
        if (isContextAnActivityWhichIsFinishing(context)) return;
        getService().loadDrawableAsync(context, imageRequest, new ResultCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                deliverDrawable(result);
            }

            private void deliverDrawable(Drawable result) {
                if (isContextAnActivityWhichIsFinishing(context)) return;
                listener.onResponse(result);
            }

            @Override
            public void onError(Exception exception) {
                listener.onError(new WelraroException("Failed to load drawable"));
            }

        });
    }

    /**
     * A null drawable from the service is replaced by the placeholder drawable looked up through
     * ContextCompat.
     */
    public static Drawable getDrawableSync(Context context, ImageRequest imageRequest) {
        Drawable drawable = getService().loadDrawable(context, imageRequest);
        return drawable == null ? ContextCompat.getDrawable(context, DrawableRes.ic_placeholder_haptiklib) : drawable;
    }

    /**
     * Only names registered in imageToUrlNameMap are accepted; anything else throws
     * WelraroException. For example, IMAGE_PLUS gives the asset host, then the density bucket, then
     * "/ic_action_plus.png".
     */
    public static String getImageUrl(@NonNull String imageName) {
        if (!imageToUrlNameMap.containsKey(imageName)) {
            throw new WelraroException("Image name couldn't be found");
        }

        // The density bucket is read from AppConfig on every call, so the URL follows the current
        // configuration.
        return "https://mobileassets.haptikapi.com/" + AppConfig.getInstance().getDensityBucket() + imageToUrlNameMap.get(imageName);
    }

    /**
     * Returns a bitmap only from a BitmapDrawable, or from the first BitmapDrawable layer of a
     * TransitionDrawable, scanning layers from index 0. Any other drawable type, a transition with
     * no bitmap layer, or null gives null. For a crossfade whose layer 0 is a placeholder bitmap
     * and layer 1 the loaded one, the placeholder bitmap at layer 0 is returned.
     */
    @Nullable
    public static Bitmap getBitmap(@Nullable Drawable drawable) {
        if (drawable == null) return null;

        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;

            int noOfLayers = transitionDrawable.getNumberOfLayers();
            for (int layer = 0; layer < noOfLayers; layer++) {
                Drawable currentLayerDrawable = transitionDrawable.getDrawable(layer);
                if (currentLayerDrawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) currentLayerDrawable).getBitmap();
                }
            }

            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
    }


    /**
     * Looked up from the singleton on every call, so each method uses whatever image service the
     * singleton holds at that moment.
     */
    public static ImageLoader2 getService() {
        return WelraroSingleton.INSTANCE.getImageService();
    }

    /**
     * True only for an Activity that AndroidUtils reports as finishing. Application or other
     * non-Activity contexts, and null, give false, so loads from them always proceed.
     */
    static boolean isContextAnActivityWhichIsFinishing(Context context) {
        return context instanceof Activity && AndroidUtils.isFinishing((Activity) context);
    }
}
