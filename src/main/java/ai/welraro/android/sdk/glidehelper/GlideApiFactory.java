/*
 * Adapts Glide to the SDK's ImageLoader2 interface through one lazily created GlideImageLoader.
 * Every load passes the ImageRequest through apply, which turns its cache strategy, placeholder,
 * error image, size and shape transforms into Glide RequestOptions. A color-filter transform is
 * not a Glide transform: colorFilterOf resolves it, and tint or the listener in loadInto paints it
 * onto the finished drawable. Blocking methods call submit().get(), while callback methods use a
 * RequestListener or a CallbackTarget.
 */
package ai.welraro.android.sdk.glidehelper;

import ai.welraro.android.sdk.util.ImageLoader2;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ImageTransform;
import ai.welraro.android.sdk.util.ResultCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the ImageLoader2 the SDK loads its images through, built on Glide. The image URL is the
 * request's tag.
 */
public class GlideApiFactory {

    /**
     * Created on first use by getGlideApi; that method is synchronized, so two threads cannot both
     * build one.
     */
    private static ImageLoader2 glideApi;

    public static synchronized ImageLoader2 getGlideApi() {
        if (glideApi == null) {
            glideApi = new GlideImageLoader();
        }
        return glideApi;
    }

    private static class GlideImageLoader implements ImageLoader2 {

        @Override
        public void loadInto(final ImageView imageView, final ImageRequest request, final ResultCallback<Drawable> callback) {
            // The color is resolved before the request starts, from the view's context, and reused
            // when the image arrives.
            final Integer colorFilter = colorFilterOf(imageView.getContext(), request);
            apply(Glide.with(imageView.getContext()).asDrawable().load(request.getTag()), request)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (callback != null) {
                                // Glide may pass a null exception, so a generic one naming the
                                // model keeps onError from receiving null.
                                callback.onError(e != null ? e : new Exception("Image load failed: " + model));
                            }
                            // Returning false lets Glide go on with its usual failure handling,
                            // showing the error image if one is set.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (colorFilter != null) {
                                // mutate gives this drawable its own state, so the filter does not
                                // tint other drawables that share the loaded one's state.
                                resource.mutate().setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                            }
                            if (callback != null) {
                                callback.onSuccess(resource);
                            }
                            // Returning false lets Glide put the drawable into the view as usual.
                            return false;
                        }
                    })
                    .into(imageView);
        }

        /**
         * Blocks until the image is loaded; must not run on the main thread. Null on failure.
         */
        @Override
        public Drawable loadDrawable(Context context, ImageRequest request) {
            try {
                // Any failure, including an interrupted wait, becomes a null result.
                return tint(context, apply(Glide.with(context).asDrawable().load(request.getTag()), request).submit().get(), request);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Blocks until the image is loaded; must not run on the main thread. Null on failure.
         */
        @Override
        public Bitmap loadBitmap(Context context, ImageRequest request) {
            try {
                // Bitmaps are returned as loaded; this method applies no color filter.
                return apply(Glide.with(context).asBitmap().load(request.getTag()), request).submit().get();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void loadDrawableAsync(final Context context, final ImageRequest request, final ResultCallback<Drawable> callback) {
            // The callback is called without a null check here and in CallbackTarget, so unlike in
            // loadInto it must not be null.
            apply(Glide.with(context).asDrawable().load(request.getTag()), request)
                    .into(new CallbackTarget<Drawable>(callback) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            callback.onSuccess(tint(context, resource, request));
                        }
                    });
        }

        @Override
        public void loadBitmapAsync(Context context, ImageRequest request, final ResultCallback<Bitmap> callback) {
            apply(Glide.with(context).asBitmap().load(request.getTag()), request)
                    .into(new CallbackTarget<Bitmap>(callback) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            callback.onSuccess(resource);
                        }
                    });
        }

        @Override
        public void prefetch(Context context, String url) {
            // The returned future is not kept, so the download runs on its own and its outcome is
            // not reported.
            Glide.with(context).downloadOnly().load(url).submit();
        }

        /**
         * Asks Glide for the source data from its caches only; blocks, so it must not run on the
         * main thread.
         */
        @Override
        public boolean isCached(Context context, String url) {
            try {
                // onlyRetrieveFromCache makes Glide fail instead of fetching, and that failure
                // makes get throw, which gives false.
                return Glide.with(context).downloadOnly().load(url)
                        .apply(new RequestOptions().onlyRetrieveFromCache(true))
                        .submit().get() != null;
            } catch (Exception e) {
                return false;
            }
        }

        private static <T> RequestBuilder<T> apply(RequestBuilder<T> builder, ImageRequest request) {
            // A null cache strategy maps to DATA, as diskCacheStrategyOf shows.
            RequestOptions options = new RequestOptions().diskCacheStrategy(diskCacheStrategyOf(request.getCacheStrategy()));
            // A resource id takes precedence over a drawable for the placeholder, and the same
            // holds for the error image below.
            if (request.getPlaceholderId() != null) {
                options = options.placeholder(request.getPlaceholderId());
            } else if (request.getPlaceholder() != null) {
                options = options.placeholder(request.getPlaceholder());
            }
            if (request.getErrorId() != null) {
                options = options.error(request.getErrorId());
            } else if (request.getErrorDrawable() != null) {
                options = options.error(request.getErrorDrawable());
            }
            if (request.getOverrideSize() != null) {
                // first is passed as the width and second as the height.
                options = options.override(request.getOverrideSize().first, request.getOverrideSize().second);
            }
            // The scale transform is added first and the request's transforms follow in list
            // order, so Glide crops or fits before rounding; for example, CENTER_CROP with CIRCLE
            // centre-crops and then cuts the circle.
            List<Transformation<Bitmap>> transformations = new ArrayList<>();
            if (request.getScaleType() == ImageRequest.ScaleType.CENTER_CROP) {
                transformations.add(new CenterCrop());
            } else if (request.getScaleType() == ImageRequest.ScaleType.FIT_CENTER) {
                transformations.add(new FitCenter());
            }
            if (request.getTransformations() != null) {
                for (ImageTransform transform : request.getTransformations()) {
                    switch (transform.kind) {
                        case CIRCLE:
                            transformations.add(new CircleCrop());
                            break;
                        case ALL_ROUNDED:
                            // Glide's RoundedCorners rejects a radius of 0 or less, so such a
                            // radius becomes 1.
                            transformations.add(new RoundedCorners(Math.max(transform.radius, 1)));
                            break;
                        case TOP_ROUNDED:
                            // GranularRoundedCorners takes top-left, top-right, bottom-right,
                            // bottom-left, so this rounds only the two top corners.
                            transformations.add(new GranularRoundedCorners(transform.radius, transform.radius, 0, 0));
                            break;
                        case BOTTOM_ROUNDED:
                            transformations.add(new GranularRoundedCorners(0, 0, transform.radius, transform.radius));
                            break;
                        default:
                            // COLOR_FILTER is applied to the loaded drawable.
                            break;
                    }
                }
            }
            if (!transformations.isEmpty()) {
                // The cast is unchecked because Java cannot create a generic array; every element
                // is a Transformation<Bitmap>.
                @SuppressWarnings("unchecked")
                Transformation<Bitmap>[] array = transformations.toArray(new Transformation[0]);
                // Several entries are chained and run in array order.
                options = options.transform(array);
            }
            return builder.apply(options);
        }

        private static DiskCacheStrategy diskCacheStrategyOf(ImageRequest.CacheStrategy strategy) {
            // Null and SOURCE give DATA, which caches the original bytes; RESULT gives RESOURCE,
            // which caches the transformed image.
            if (strategy == null) {
                return DiskCacheStrategy.DATA;
            }
            switch (strategy) {
                case ALL:
                    return DiskCacheStrategy.ALL;
                case NONE:
                    return DiskCacheStrategy.NONE;
                case RESULT:
                    return DiskCacheStrategy.RESOURCE;
                case SOURCE:
                default:
                    return DiskCacheStrategy.DATA;
            }
        }

        /**
         * The color filter transform carries a color resource id.
         */
        private static Integer colorFilterOf(Context context, ImageRequest request) {
            if (request.getTransformations() != null) {
                for (ImageTransform transform : request.getTransformations()) {
                    // Only the first COLOR_FILTER transform counts; later ones are ignored.
                    if (transform.kind == ImageRequest.TransformKind.COLOR_FILTER) {
                        // getColor turns the resource id into an ARGB color and throws if no such
                        // color resource exists.
                        return ContextCompat.getColor(context, transform.color);
                    }
                }
            }
            return null;
        }

        private static Drawable tint(Context context, Drawable drawable, ImageRequest request) {
            Integer color = colorFilterOf(context, request);
            // A null drawable, or a request without a filter, returns the input unchanged.
            if (drawable != null && color != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            return drawable;
        }
    }

    /**
     * Reports a failed load to the callback; subclasses deliver the loaded resource.
     */
    private abstract static class CallbackTarget<T> extends CustomTarget<T> {
        private final ResultCallback<T> callback;

        /**
         * Built with CustomTarget's no-argument constructor, so without an override size Glide
         * loads at the original size.
         */
        CallbackTarget(ResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // The error drawable Glide offers is dropped; only a generic exception reaches the
            // callback.
            callback.onError(new Exception("Image load failed"));
        }

        /**
         * Left empty, so a cleared load reports nothing to the callback.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
