/*
 * Shows one full-size product image in the detail pager, with a placeholder, a loading spinner and
 * an error view driven by the image loader's callbacks. The URL list and position are kept both in
 * fields and in the fragment arguments, so a fragment recreated by the system can rebuild them in
 * onCreateView. Tapping the image opens the multi-image viewer at this image's position.
 */
package co.welraro.sdk.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.welraro.sdk.R;
import co.welraro.sdk.chat.imageloading.MultiImageViewActivity;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class CarouselImagesFragment extends Fragment {

    private ImageView iv;
    private String mURL;
    private int position;
    private ProgressBar mProgressBar;
    private LinearLayout viewHolderLoadingError;
    private List<String> imagesList;
    private String productObject;

    /**
     * images must hold at least pos + 1 entries, because the URL is read at once; the arguments
     * get their own ArrayList copy so they can be saved in a Bundle.
     */
    public static CarouselImagesFragment getInstance(List<String> images, final int pos) {

        CarouselImagesFragment carouselImagesFragment = new CarouselImagesFragment();
        carouselImagesFragment.imagesList = images;
        carouselImagesFragment.mURL = images.get(pos);
        carouselImagesFragment.position = pos;
        Bundle args = new Bundle();
        args.putStringArrayList("images", new ArrayList<String>(images));
        args.putInt("pos", pos);
        carouselImagesFragment.setArguments(args);
        return carouselImagesFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_carousel_images, container, false);
        // The fields are null only when the system recreated this fragment through its no-argument
        // constructor, so the saved arguments are used to restore them.
        if (imagesList == null && getArguments() != null) {
            imagesList = getArguments().getStringArrayList("images");
            position = getArguments().getInt("pos");
            mURL = imagesList.get(position);
        }
        iv = (ImageView) layout.findViewById(R.id.carousel_image);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar_imageLoading);
        viewHolderLoadingError =
                (LinearLayout) layout.findViewById(R.id.linearLayout_error_view_holder);
        // The first request shows the placeholder; the second attaches the listener that drives
        // the spinner and error views.
        Image.with(iv).placeholder(R.drawable.detail_placeholder).get(mURL);

        Image.with(iv).setImageLoadListener(new ImageLoadListener() {
            @Override
            public void imageLoadingStarted() {
                // Callbacks can arrive after the fragment has left its activity, so views are only
                // touched while it is still attached.
                if (getActivity() != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Clears the placeholder so that only the spinner shows while loading.
                    iv.setImageResource(android.R.color.transparent);
                }
            }

            @Override
            public void imageLoaded(final Bitmap imageBitmap) {
                mProgressBar.setVisibility(View.INVISIBLE);
                // Hides an error left over from an earlier failed load once an image arrives.
                if (viewHolderLoadingError.getVisibility() == View.VISIBLE) {
                    viewHolderLoadingError.setVisibility(View.GONE);
                }
                iv.setImageBitmap(imageBitmap);

            }

            @Override
            public void imageLoadingError() {
                if (getActivity() != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    viewHolderLoadingError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadCancelled() {

            }
        }).download(mURL);

        // Captured at view creation so the click handler uses the activity the fragment was
        // attached to at that time.
        final Context context = getActivity();

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                mURL = imagesList.get(position);

                // The cast requires imagesList to be an ArrayList; that holds after a restore from
                // arguments and for lists built by the adapter's JSON constructor, but a list
                // passed in by a caller must be one too.
                MultiImageViewActivity.launch(context, (ArrayList<String>) imagesList, position);

            }
        });
        return layout;
    }

    /**
     * Null until onCreateView has run for this fragment.
     */
    public ImageView getIv() {
        return iv;
    }

    public String getProductObject() {
        return productObject;
    }

    public void setProductObject(String productObject) {
        this.productObject = productObject;
    }
}
