/*
 * Shows one image downloaded from a URL in full screen, switching between a progress bar, an error
 * holder and the image as the load moves along. The three child views are found once the layout
 * has been inflated, so downloadImage and getBitmap need that to have happened first. A listener
 * handed to the image loader drives the visibility of these views and keeps a flag that callers
 * can poll to learn whether a load is still running.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

public class FullScreenImageLayout extends RelativeLayout {

    private ImageView iv_image;
    private LinearLayout ll_loadingError;
    private ProgressBar pb_loading;
    /**
     * Set to true when loading starts and cleared on success, error or cancel; only the listener
     * callbacks change it.
     */
    private boolean isImageBeingDownloaded = false;

    public FullScreenImageLayout(Context context) {
        super(context);
    }

    public FullScreenImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children are looked up by id in the inflated content; if the layout lacks them,
        // these fields stay null.
        iv_image = (ImageView) findViewById(R.id.fullscreen_image);
        ll_loadingError = (LinearLayout) findViewById(R.id.linearLayout_error_view_holder);
        pb_loading = (ProgressBar) findViewById(R.id.progress_fullscreen);
    }

    /**
     * Each call attaches a new listener and starts a new download; nothing here stops an earlier
     * load.
     */
    public void downloadImage(String url) {
        Image.with(iv_image).setImageLoadListener(new ImageLoadListener() {
            @Override
            public void imageLoaded(Bitmap bitmap) {
                iv_image.setImageBitmap(bitmap);
                pb_loading.setVisibility(View.GONE);
                isImageBeingDownloaded = false;
            }

            @Override
            public void imageLoadingStarted() {
                isImageBeingDownloaded = true;
                ll_loadingError.setVisibility(View.GONE);
                pb_loading.setVisibility(View.VISIBLE);
                // A transparent drawable hides the previous image while the spinner shows, so an
                // error that follows leaves no stale picture behind.
                iv_image.setImageResource(android.R.color.transparent);
            }

            @Override
            public void imageLoadingError() {
                isImageBeingDownloaded = false;
                ll_loadingError.setVisibility(View.VISIBLE);
                pb_loading.setVisibility(View.GONE);
            }

            // A cancelled load is shown to the user the same way as a failed one, with the error
            // holder visible.
            @Override
            public void onLoadCancelled() {
                isImageBeingDownloaded = false;
                ll_loadingError.setVisibility(View.VISIBLE);
                pb_loading.setVisibility(View.GONE);
            }
        }).download(url);
    }

    public boolean isImageBeingDownloaded() {
        return isImageBeingDownloaded;
    }

    /**
     * Only a BitmapDrawable yields a bitmap, so no drawable, or the transparent color set when
     * loading starts, gives null.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        Drawable d = iv_image.getDrawable();

        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        }

        return bitmap;
    }
}
