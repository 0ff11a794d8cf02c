/*
 * Implements ImageLoadListener with every callback doing nothing, for image loads that need a
 * listener but no reaction to start, success, error or cancel.
 */
package co.welraro.sdk.utils;

import android.graphics.Bitmap;

import co.welraro.sdk.widget.image.ImageLoadListener;

public class SimpleImageDownloaderImpl implements ImageLoadListener {

    @Override
    public void imageLoaded(Bitmap bitmap) { // no_op
    }

    @Override
    public void imageLoadingStarted() {
        //no_op
    }

    @Override
    public void imageLoadingError() {
        //no_op
    }

    @Override
    public void onLoadCancelled() { // no_op

    }

}
