package co.welraro.sdk.chat.imageloading;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import co.welraro.sdk.widget.FullScreenImageLayout;

import java.util.List;

/**
 * One page per image URL. Each page is the given layout, whose root is a
 * {@link FullScreenImageLayout}; it starts downloading its image when created, and a tap on it goes
 * to the presenter with the page index. Pages on screen are kept by index for
 * {@link #getRegisteredLayout(int)}.
 */
public class MultipleImageAdapter extends PagerAdapter {

    private final BaseMultipleImagesPresenter presenter;
    private final List<String> imageUrls;
    private final int layoutId;
    private final SparseArray<FullScreenImageLayout> registeredLayouts = new SparseArray<>();

    public MultipleImageAdapter(BaseMultipleImagesPresenter presenter, List<String> imageUrls, int layoutId) {
        this.presenter = presenter;
        this.imageUrls = imageUrls;
        this.layoutId = layoutId;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        FullScreenImageLayout layout = (FullScreenImageLayout) LayoutInflater.from(container.getContext())
                .inflate(layoutId, container, false);
        layout.downloadImage(imageUrls.get(position));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPagerItemClicked(position);
            }
        });
        container.addView(layout);
        registeredLayouts.put(position, layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        registeredLayouts.remove(position);
    }

    public FullScreenImageLayout getRegisteredLayout(int position) {
        return registeredLayouts.get(position);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
