/*
 * A full-screen page view that loads one image from a URL and tracks whether that download is
 * still running. loadImage shows a progress bar and hides the image, and the image loader's
 * callback then either shows the drawable or shows an error view, clearing the loading flag in
 * both cases. getBitmap reads that flag, so callers such as a share action get null and a toast
 * while the download is in flight. The child views are looked up in onFinishInflate, so this
 * layout must be inflated from XML that holds those ids before loadImage is called.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.util.ImageRequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

public class FullScreenImageLayout extends RelativeLayout {

    private ImageView imageView;
    private LinearLayout errorHolder;
    private ProgressBar progressBar;
    /**
     * True from the start of loadImage until the loader reports either success or an error.
     */
    private boolean loading;

    public FullScreenImageLayout(Context context) {
        super(context);
        loading = false;
    }

    @Nullable
    public Bitmap getBitmap() {

        // Returning null here lets callers skip sharing or saving, and the toast tells the user
        // why.
        if (isLoading()) {
            Toast.makeText(getContext(), StringRes.image_downloading, Toast.LENGTH_SHORT).show();
            return null;
        }

        // Takes the bitmap from whatever drawable the image view holds when this is called.
        return ImageLoader.getBitmap(imageView.getDrawable());

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run only after inflation, so the fields stay null for a layout built in
        // code without children.
        imageView = findViewById(IdRes.fullscreen_image);
        errorHolder = findViewById(IdRes.linearLayout_error_view_holder);
        progressBar = findViewById(IdRes.progress_fullscreen);
    }

    public FullScreenImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loading = false;
    }

    public void loadImage(final String imageUrl) {
        loading = true;
        progressBar.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the image's space in the layout while the progress bar
        // shows.
        imageView.setVisibility(INVISIBLE);

        ImageRequest.Builder builder = new ImageRequest.Builder();
        // The URL is passed to the request as its tag, and the placeholder drawable is used until
        // the image arrives.
        builder.setTag(imageUrl);
        builder.setScaleType(ImageRequest.ScaleType.FIT_CENTER);
        builder.setPlaceholderId(DrawableRes.img_placeholder);
        ImageRequest request = builder.build();

        ImageLoader.downloadInto(imageView, request, new AsyncListener() {
                    public void setImage(Drawable bitmapDrawable) {
                        imageView.setImageDrawable(bitmapDrawable);
                        progressBar.setVisibility(GONE);
                        imageView.setVisibility(VISIBLE);
                        loading = false;
                    }

                    @Override
                    public void onError(WelraroException exception) {
                        // The image view stays hidden and the error holder is shown in its place.
                        loading = false;
                        errorHolder.setVisibility(VISIBLE);
                        progressBar.setVisibility(GONE);
                    }

                    @Override
                    public void onResponse(Object response) {
                        // Success results are taken to be drawables and go through setImage, which
                        // also ends the loading state.
                        setImage((Drawable) response);
                    }
                }

        );
    }

    public FullScreenImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }
}
