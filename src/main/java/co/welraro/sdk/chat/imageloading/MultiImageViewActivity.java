/*
 * Reads the URL list and start index from its intent extras and builds the pager in code. It then
 * lets the base activity wire the pager to a MultipleImageAdapter, which reports page taps back to
 * this class as its presenter. The presenter lifecycle methods are empty, so nothing is paused or
 * released.
 */
package co.welraro.sdk.chat.imageloading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.welraro.sdk.R;

import java.util.ArrayList;

/**
 * Full-screen pager over a list of images, opened at a given one. Tapping a page closes it.
 */
public class MultiImageViewActivity extends BaseMultipleImagesActivity implements BaseMultipleImagesPresenter {

    private static final String INTENT_EXTRA_IMAGES = "intent_extra_images_url_list";
    private static final String INTENT_EXTRA_POSITION = "intent_extra_position";

    public static void launch(Context context, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, MultiImageViewActivity.class);
        intent.putStringArrayListExtra(INTENT_EXTRA_IMAGES, imageUrls);
        intent.putExtra(INTENT_EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Used by subclasses such as ImageViewActivity to launch themselves with the same image extra;
     * no position extra is set, so they open at index 0.
     */
    static Intent intentFor(Context context, Class<? extends MultiImageViewActivity> activity, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, activity);
        intent.putStringArrayListExtra(INTENT_EXTRA_IMAGES, imageUrls);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        viewpager_menu = new ViewPager(this);
        // An id lets the framework save and restore the pager's current page when the activity is
        // recreated.
        viewpager_menu.setId(R.id.multi_image_view_pager);
        setContentView(viewpager_menu);

        imageUrlList = getIntent().getStringArrayListExtra(INTENT_EXTRA_IMAGES);
        currentPagerPosition = getIntent().getIntExtra(INTENT_EXTRA_POSITION, 0);
        // Must be set before setupViewPager, which attaches this adapter to the pager.
        adapter = new MultipleImageAdapter(this, imageUrlList, R.layout.pager_item_full_menu);
        setupViewPager(currentPagerPosition);
    }

    @Override
    public void onPagerItemClicked(int index) {
        finish();
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }
}
