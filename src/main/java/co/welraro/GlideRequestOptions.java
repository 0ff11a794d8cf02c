/*
 * Glide RequestOptions subclass whose chained setters return GlideRequestOptions, so a chain such
 * as centerCrop().placeholder(d).override(w, h) keeps this type to its end. Each override passes
 * to the superclass and casts the result, or returns this. The casts rely on the superclass
 * returning this object or a copy of it. GlideRequestManager converts any plain options it is
 * given into this class.
 */
package co.welraro;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Final, so no other options type can appear where GlideRequestManager expects this one.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public final GlideRequestOptions lock() {
        // lock freezes the options; this object is returned so the chain keeps this type.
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

    /**
     * The copy is independent, so changing it leaves this object's settings as they were.
     */
    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    /**
     * Locks these options and makes later changes act on copies, so shared defaults are never
     * changed in place.
     */
    @Override
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public final GlideRequestOptions sizeMultiplier(float value) {
        // The value scales the target size, so 0.5 loads at half the width and height of the view.
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        // Chooses which forms of the resource, such as source or transformed data, go to the disk
        // cache.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        // Width and height are in pixels and replace the size taken from the target view.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions signature(com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache key, so changing it makes cached entries for the same
        // model miss.
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public final <T> GlideRequestOptions set(com.bumptech.glide.load.Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public final GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    @Override
    public final GlideRequestOptions transforms(com.bumptech.glide.load.Transformation<Bitmap> ... transformations) {
        // Several bitmap transformations applied one after another, in the given order.
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @Override
    public final GlideRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Copies the set values of another options object over this one and returns this type.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }
}
