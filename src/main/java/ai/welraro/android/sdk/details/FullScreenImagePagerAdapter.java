/*
 * Gives a ViewPager one inflated FullScreenImageLayout per URL and starts loading that URL's image
 * when the page is created. Each live page is also kept as a weak reference keyed by its position,
 * so getLayoutAt can return the page currently shown, for example to read its bitmap. The pager
 * removes the entry again when it destroys the page.
 */
package ai.welraro.android.sdk.details;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/* package */ class FullScreenImagePagerAdapter extends PagerAdapter {

    /**
     * The image list is read on every getCount and instantiateItem call, so its size sets the page
     * count.
     */
    List<String> imageUrls;
    int layoutRes;
    SparseArray<WeakReference<FullScreenImageLayout>> layouts;

    FullScreenImagePagerAdapter(List<String> imageUrls, int layoutRes) {
        this.imageUrls = imageUrls;
        this.layoutRes = layoutRes;
        layouts = new SparseArray<WeakReference<FullScreenImageLayout>>();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * The position must belong to a page that has been created and not yet destroyed. The result
     * is null once the weakly held layout has been garbage collected.
     */
    FullScreenImageLayout getLayoutAt(int position) {
        return layouts.get(position).get();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The root of layoutRes must be a FullScreenImageLayout or this cast fails. The view is
        // inflated unattached and added to the container at the end of this method.
        FullScreenImageLayout layout = (FullScreenImageLayout) inflater.inflate(layoutRes, container, false);
        layouts.put(position, new WeakReference<FullScreenImageLayout>(layout));
        layout.loadImage(imageUrls.get(position));
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FullScreenImageLayout) object);
        layouts.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough here.
        return view == object;
    }
}
