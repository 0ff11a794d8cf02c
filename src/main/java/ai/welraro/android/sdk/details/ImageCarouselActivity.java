/*
 * Base for full-screen image carousel screens. A subclass fills viewPager, adapter and imageUrls
 * and then calls setupPager, which copies each newly selected position into currentPage and calls
 * the subclass's onPageChanged. Saving and sharing both work on the bitmap of the pager's current
 * item, which they fetch through the adapter's weakly held page layout.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.share.ShareUtils;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

public abstract class ImageCarouselActivity extends SdkBaseActivity {

    protected ViewPager viewPager;
    protected int currentPage;

    protected FullScreenImagePagerAdapter adapter;

    protected List<String> imageUrls;

    protected void setupPager(int startPosition) {
        // Keeps at most three pages off screen. With 5 images the limit is 3, and with 2 images it
        // is 2.
        int offScreenPages = imageUrls.size() < 3 ? imageUrls.size() : 3;
        viewPager.setOffscreenPageLimit(offScreenPages);
        // The adapter has to be set before setCurrentItem, because the pager needs its pages
        // before it can jump to startPosition.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
        // Every call adds another listener. Only onPageSelected does work: it stores the position in
        // currentPage before onPageChanged runs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs after currentPage already holds the newly selected position.
     */
    protected abstract void onPageChanged();

    /**
     * Nothing is saved when the current page has no bitmap available.
     */
    protected void saveImage() {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            Uri imageUri = WelraroUtils.createAndReturnImageUri(this, bitmap);
            WelraroUtils.saveFileToDevice(this, imageUri);
        }
    }

    /**
     * Uses viewPager.getCurrentItem() rather than currentPage. Returns null when the page's layout
     * has been collected or the layout returns no bitmap.
     */
    protected Bitmap getCurrentBitmap() {
        Bitmap bitmap = null;
        FullScreenImageLayout layout = adapter.getLayoutAt(viewPager.getCurrentItem());
        if (layout != null) {
            bitmap = layout.getBitmap();
        }
        return bitmap;
    }

    protected void shareImage() {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null)
            return;

        // The share sheet opens only when an image URI could be created from the bitmap.
        Uri imageUri = WelraroUtils.createAndReturnImageUri(this, bitmap);
        if (imageUri != null)
            ShareUtils.shareImage(this, imageUri);
    }
}
