package co.welraro.sdk.widget.image;

import android.graphics.Bitmap;

/**
 * Listener interface to check the status of image download
 */
public interface ImageLoadListener {
    /**
     * notifies when the image was successfully loaded
     * @param bitmap which was loaded
     */
    void imageLoaded(Bitmap bitmap);

    /**
     * notifies when image loading starts
     */
    void imageLoadingStarted();

    /**
     * notifies when image loading has failed
     */
    void imageLoadingError();

    /**
     * notifies when image loading has been cancelled
     */
    void onLoadCancelled();
}
