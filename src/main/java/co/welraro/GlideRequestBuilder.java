package co.welraro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * The constructor is package-private, and in this package only GlideRequestManager.a(Class)
 * creates builders. Chained overrides return this builder type.
 */
public class GlideRequestBuilder<TranscodeType> extends d.b.a.l<TranscodeType> implements Cloneable {

    GlideRequestBuilder(d.b.a.e_2 glide, d.b.a.m requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Options that are not yet GlideRequestOptions are first copied into a new
     * GlideRequestOptions, so h always ends up of that type.
     */
    public GlideRequestBuilder<TranscodeType> cacheOptions() {
        if (a() instanceof GlideRequestOptions) {
            this.h = ((GlideRequestOptions) a()).autoClone();
        } else {
            this.h = (new GlideRequestOptions()).a(this.h).autoClone();
        }
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * This follows the same copy-then-apply pattern as cacheOptions, so h stays a
     * GlideRequestOptions.
     */
    public GlideRequestBuilder<TranscodeType> placeholderDrawable(Drawable drawable) {
        if (a() instanceof GlideRequestOptions) {
            this.h = ((GlideRequestOptions) a()).a(drawable);
        } else {
            this.h = (new GlideRequestOptions()).a(this.h).a(drawable);
        }
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(d.b.a.u.g_2 requestOptions) {
        super.a(requestOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(d.b.a.u.f_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(String string) {
        super.a(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Uri string) {
        super.a(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Object string) {
        super.a(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Integer string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

}
