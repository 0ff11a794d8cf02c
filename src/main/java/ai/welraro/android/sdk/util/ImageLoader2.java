/*
 * Contract for loading images described by an ImageRequest into a view, or as a Drawable or Bitmap
 * that is either returned directly or delivered to a ResultCallback, plus prefetching and cache
 * checks by URL.
 */
package ai.welraro.android.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader2 {

    void loadInto(final ImageView imageView, final ImageRequest request, ResultCallback<Drawable> callback);

    Drawable loadDrawable(Context context, ImageRequest request);

    Bitmap loadBitmap(Context context, ImageRequest request);

    void loadDrawableAsync(Context context, ImageRequest request, ResultCallback<Drawable> callback);

    void loadBitmapAsync(Context context, ImageRequest request, ResultCallback<Bitmap> callback);


    void prefetch(Context context, String url);

    boolean isCached(Context context, final String url);
}
