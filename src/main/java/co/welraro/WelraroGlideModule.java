/*
 * Sets Glide's disk cache in app-internal cache storage with a 50 × 1024 × 1024 = 52,428,800-byte
 * limit.
 */
package co.welraro;

import android.content.Context;

public final class WelraroGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024));
    }
}
