/*
 * Feeds the product image gallery in a ViewPager: each page inflates an image view with a spinner,
 * starts downloading the URL at that position and shows the bitmap, an error icon or nothing as
 * the load reports back. A tap on a page reports its position to the ShoppingGalleryClickListener
 * given in the constructor. No adapter state is saved or restored.
 */
package co.welraro.sdk.shopping;

import android.graphics.Bitmap;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.welraro.sdk.R;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import java.util.List;

public class ShoppingGalleryAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private List<String> urls;
    private ShoppingGalleryClickListener clickListener;

    public interface ShoppingGalleryClickListener {
        void onCLick(int position);
    }

    public ShoppingGalleryAdapter(LayoutInflater inflater, List<String> images, ShoppingGalleryClickListener shoppingGalleryClickListener) {
        this.inflater = inflater;
        this.urls = images;
        this.clickListener = shoppingGalleryClickListener;
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_shopping_gallery, container, false);
        assert view != null;
        final ImageView iv_galleryItem = (ImageView) view.findViewById(R.id.image);
        final ProgressBar pb_spinner = (ProgressBar) view.findViewById(R.id.loading);
        // The position is kept in the view's tag, and the click handler reads it back from the
        // tapped view.
        iv_galleryItem.setTag(position);
        // The spinner shows only while a load is running; a finished, failed or cancelled load
        // hides it.
        ImageLoadListener imageLoadListener = new ImageLoadListener() {
            @Override
            public void imageLoaded(Bitmap bitmap) {
                pb_spinner.setVisibility(View.GONE);
                iv_galleryItem.setImageBitmap(bitmap);
            }

            @Override
            public void imageLoadingStarted() {
                pb_spinner.setVisibility(View.VISIBLE);
                iv_galleryItem.setImageDrawable(null);
            }

            @Override
            public void imageLoadingError() {
                pb_spinner.setVisibility(View.GONE);
                iv_galleryItem.setImageResource(R.drawable.ic_error_image_loading);
            }

            @Override
            public void onLoadCancelled() {
                pb_spinner.setVisibility(View.GONE);
                iv_galleryItem.setImageDrawable(null);
            }
        };
        Image.with(view.getContext(), imageLoadListener)
                .download(this.urls.get(position));
        iv_galleryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                clickListener.onCLick(position);
            }
        });
        // The page view is itself the key returned to the pager, which is why isViewFromObject
        // compares the view with the object directly.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
