/*
 * Typed Glide request builder whose chain calls keep returning GlideRequestBuilder, so callers can
 * keep using its extra methods such as cacheOptions and placeholderDrawable.
 * GlideRequestManager.as creates each instance, and the other as* methods reach it through that
 * path. Overridden load and option methods pass their work to RequestBuilder and then hand back
 * this subclass type.
 */
package co.welraro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * The constructor is package-private, and in this package only GlideRequestManager.as(Class)
 * creates builders. Chained overrides return this builder type.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Glide, manager and context are passed straight to RequestBuilder; transcodeClass fixes the
     * resource type the request decodes to, such as Bitmap or Drawable.
     */
    GlideRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The builder carries its own options, so auto-cloning them returns this builder type.
     */
    public GlideRequestBuilder<TranscodeType> cacheOptions() {
        // autoClone locks the current options so that later changes act on copies, which lets one
        // configured builder be reused as a template.
        return (GlideRequestBuilder<TranscodeType>) super.autoClone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Sets the placeholder on this builder's own options, like cacheOptions.
     */
    public GlideRequestBuilder<TranscodeType> placeholderDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        // RequestBuilder.apply is typed to return the base class, so this is returned directly to
        // keep the chain on GlideRequestBuilder.
        super.apply(requestOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        super.load(uri);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        // This overload casts the result instead of returning this; the cast holds as long as the
        // superclass returns this builder.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

}
