package co.welraro.sdk.chat.imageloading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.utils.ShareUtils;
import co.welraro.sdk.widget.FullScreenImageLayout;

import java.io.File;
import java.util.List;

/**
 * Base of screens that page through images. Subclasses set viewpager_menu, adapter and the image
 * list, then call {@link #setupViewPager(int)}; the current page can be saved to the pictures
 * folder or shared with shareText.
 */
public abstract class BaseMultipleImagesActivity extends WelraroActivity {

    protected ViewPager viewpager_menu;
    protected MultipleImageAdapter adapter;
    protected List<String> imageUrlList;
    protected int currentPagerPosition;
    protected String shareText;

    protected void setupViewPager(int position) {
        viewpager_menu.setAdapter(adapter);
        viewpager_menu.setCurrentItem(position);
        viewpager_menu.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPagerPosition = position;
                onViewPagerSelected();
            }
        });
    }

    /**
     * Called after currentPagerPosition moved to the newly selected page.
     */
    protected void onViewPagerSelected() {
    }

    /**
     * File name the current image is saved under.
     */
    protected String getImageFileName() {
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Saves the current page's image; null when it is not loaded yet or could not be written.
     */
    private File saveCurrentImage() {
        FullScreenImageLayout layout = adapter.getRegisteredLayout(viewpager_menu.getCurrentItem());
        Bitmap bitmap = layout != null ? layout.getBitmap() : null;
        if (bitmap == null) {
            return null;
        }
        return Functions.saveBitmapAndGetFile(bitmap, getImageFileName());
    }

    protected void onDownloadIconClicked() {
        File file = saveCurrentImage();
        if (file != null) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Functions.showShortToast(this, "Image saved");
        } else {
            Functions.showShortToast(this, "Image not available yet");
        }
    }

    protected void onShareIconClicked() {
        File file = saveCurrentImage();
        if (file == null) {
            Functions.showShortToast(this, "Image not available yet");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, SDKValues.FILE_PROVIDER_AUTHORITY, file));
        if (shareText != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ShareUtils.shareToExternalApps(this, shareIntent, "Share via");
    }
}
