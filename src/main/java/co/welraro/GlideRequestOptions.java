package co.welraro;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * These overrides only narrow the return type to GlideRequestOptions and delegate to super, so
 * chained calls keep this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public final GlideRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    public final GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public final GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public final GlideRequestOptions sizeMultiplier(float flag) {
        return (GlideRequestOptions) super.sizeMultiplier(flag);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy flag) {
        return (GlideRequestOptions) super.diskCacheStrategy(flag);
    }

    @Override
    public final GlideRequestOptions priority(com.bumptech.glide.Priority flag) {
        return (GlideRequestOptions) super.priority(flag);
    }

    @Override
    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final GlideRequestOptions override(int flag, int flag2) {
        return (GlideRequestOptions) super.override(flag, flag2);
    }

    @Override
    public final GlideRequestOptions signature(com.bumptech.glide.load.Key flag) {
        return (GlideRequestOptions) super.signature(flag);
    }

    @Override
    public final <T> GlideRequestOptions set(com.bumptech.glide.load.Option<T> flag, T flag2) {
        return (GlideRequestOptions) super.set(flag, flag2);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> flag) {
        return (GlideRequestOptions) super.decode(flag);
    }

    @Override
    public final GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy flag) {
        return (GlideRequestOptions) super.downsample(flag);
    }

    @Override
    public final GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> flag) {
        return (GlideRequestOptions) super.transform(flag);
    }

    @SafeVarargs
    @Override
    public final GlideRequestOptions transforms(com.bumptech.glide.load.Transformation<Bitmap> ... flag) {
        return (GlideRequestOptions) super.transforms(flag);
    }

    @Override
    public final GlideRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> flag) {
        return (GlideRequestOptions) super.apply(flag);
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }
}
