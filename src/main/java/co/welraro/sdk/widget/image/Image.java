package co.welraro.sdk.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * This class wraps the image loader api which makes it easy to get,
 * download and set images
 *
 * Sample Usage :
 * Image.with(context, listener).download(url)
 *
 * Usage with ImageView :
 * Image.with(view).get(url)
 *
 * Set placeholders :
 * Image.with(imageView).placeholder(drawable).get(url)
 */
public class Image {
    private final String TAG = "Image";
    /**
     * The context of the activity or app
     *
     */
    private Context mContext;

    private ImageView mImageView;

    /**
     * -1 means no placeholder has been set.
     */
    private int mPlaceholder = -1;

    private ImageLoadListener mImageLoadListener;

    private String mOtherUrl;

    /**
     * Static, so one loader and its settings serve every Image instance.
     */
    private static ImageLoader imageLoader;

    /**
     * The constructor keeps the application context of the given context and
     * initializes the shared image loader if needed
     * @param context
     */
    public Image(Context context) {
        // The application context is kept so an Activity is not held.
        mContext = context.getApplicationContext();
        // Only the first Image builds the loader; later instances reuse it.
        if (imageLoader == null) {
            init(mContext);
        }
    }

    /**
     * Static constructor for image into a view
     * @param imageView
     * @return Image that is used to get Image into a image view
     */
    public static Image with(ImageView imageView) {
        // Uses the view's own context, then binds the view for get() and placeholder().
        return new Image(imageView.getContext()).into(imageView);
    }

    /**
     * Static constructor when fetching an image to download
     * @param context
     * @param imageLoadListener
     * @return Image instance that has to be used to call the download method
     */
    public static Image with(Context context, ImageLoadListener imageLoadListener) {
        // No view is bound, so download() must be used, not get() or placeholder().
        return new Image(context).setImageLoadListener(imageLoadListener);
    }

    /**
     * Initialize the Image Loading system,can be used to load download any data
     * @param context
     */
    private void init(Context context) {
        // The options and cache set here apply to every load made by the shared loader.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCache(new LimitedAgeDiskCache(context.getCacheDir(), 604800L))
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * @param imageView that needs to be set
     * @return the image so you can use it with placeholder
     */
    private Image into(ImageView imageView) {
        mImageView = imageView;
        return this;
    }

    /**
     * get image and set it to the view entered
     * @param url to be fetched
     */
    public void get(String url) {
        mOtherUrl = url;
        // Needs a view bound through with(ImageView).
        imageLoader.displayImage(url, mImageView);
    }

    /**
     * Downloads the image from the url mentioned, the listener should be defined
     * via the ImageLoadListener interface and set using the setImageLoadListener(imageLoadListener) method
     * @param url to be fetched
     */
    public void download(String url) {
        // The listener is optional; each event checks for it, so a download without one still
        // runs.
        imageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (mImageLoadListener != null) {
                    mImageLoadListener.imageLoadingStarted();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                if (mImageLoadListener != null) {
                    mImageLoadListener.imageLoadingError();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (mImageLoadListener != null) {
                    mImageLoadListener.imageLoaded(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (mImageLoadListener != null) {
                    mImageLoadListener.onLoadCancelled();
                }
            }
        });
    }

    /**
     * Set an image load listener that will track the events associated with getting image
     * @param imageLoadListener that will be registered
     * @return the image so you can use it with download
     */
    public Image setImageLoadListener(ImageLoadListener imageLoadListener) {
        mImageLoadListener = imageLoadListener;
        return this;
    }

    /**
     * Set the placeholder image that should be displayed while loading the image
     * @param placeholderResourceId resource id of the drawable
     * @return the image so you can use with get
     */
    public Image placeholder(int placeholderResourceId) {
        // Needs a bound view. The id is stored even if decoding fails.
        mPlaceholder = placeholderResourceId;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap resource = BitmapFactory.decodeResource(mContext.getResources(), mPlaceholder, options);
        if (resource != null) {
            // The view takes the decoded bitmap's pixel size, e.g. a 40x30 bitmap sets height 30
            // and width 40.
            mImageView.getLayoutParams().height = options.outHeight;
            mImageView.getLayoutParams().width = options.outWidth;
            mImageView.requestLayout();
            mImageView.setImageBitmap(resource);
        }
        return this;
    }


}
