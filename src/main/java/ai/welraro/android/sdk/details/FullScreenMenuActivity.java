/*
 * Shows one or more menu images full screen in a pager, with a page counter and previous/next
 * arrows, and an order text box with a send button. The image list, start position and an optional
 * draft order come from the launch intent; the pager state it shares with ImageCarouselActivity is
 * filled in by showImages and refreshed on each page change. Sending either returns the text to
 * the caller as a result, when no business id was given, or sends it as a chat message to that
 * business and closes. Download and share each ask for storage permission first with their own
 * request code, and the permission callback completes whichever one was asked for.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.PermissionRequester;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.util.SimpleTextWatcher;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class FullScreenMenuActivity extends ImageCarouselActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    protected TextView indexText;
    /**
     * Number of images shown, set in showImages and used to hide the next arrow on the last page.
     */
    private int pageCount;
    protected ImageView nextButton;
    protected ImageView previousButton;
    protected RelativeLayout manualCarouselLayout;
    protected EditText orderEditText;
    protected ImageView sendButton;
    /**
     * Set from the intent with -1 when absent; -1 makes send return a result, while any other
     * value sends a chat message to that business.
     */
    private int businessId;
    protected SimpleTextWatcher orderTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is visible only when the text has something other than whitespace,
            // so "   " keeps it hidden.
            if (String.valueOf(s).trim().length() == 0) {
                sendButton.setVisibility(View.INVISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The single URL is wrapped in a one-item list, which makes onCreate hide the arrow bar, since
     * one image needs no paging.
     */
    public static void start(Context context, String imageUrlList, int businessId, String businessViaName,
                             String businessName) {
        Intent intent = new Intent(context, FullScreenMenuActivity.class);
        ArrayList<String> imagesUrlList = new ArrayList<>();
        imagesUrlList.add(imageUrlList);
        intent.putStringArrayListExtra("intent_extra_images_url_list", imagesUrlList);
        intent.putExtra("intent_extra_key_business_id", businessId);
        intent.putExtra("intent_extra_key_business_via_name", businessViaName);
        intent.putExtra("intent_extra_business_name", businessName);
        context.startActivity(intent);
    }

    private void updatePageIndicator() {
        // The page number is shown one-based, e.g. currentPage 0 of 3 images gives "1" and "3" to
        // the format string.
        String menuPageNumber = getString(
                StringRes.menu_pager_indicator_text,
                currentPage + 1, pageCount);
        indexText.setText(menuPageNumber);
        // The first page hides previous and the last page hides next, so the arrow buttons cannot
        // move past either end; with one image the first branch wins.
        if (currentPage == 0) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentPage == pageCount - 1) {
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    protected void showImagePager() {
        manualCarouselLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The typed text is returned with RESULT_CANCELED before super closes the screen, so the
        // caller can keep it as a draft.
        Intent resultIntent = new Intent();
        String s = orderEditText.getText().toString();
        resultIntent.putExtra("intent_extra_restaurant_order", s);
        setResult(RESULT_CANCELED, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.menu_download) {
            // Request code 2001 means download and 2002 means share; if permission is not yet
            // held, onRequestPermissionsResult runs the action later.
            if (PermissionRequester.requestStoragePermission(FullScreenMenuActivity.this, 2001))
                saveImage();

        } else if (v.getId() == IdRes.menu_share) {
            if (PermissionRequester.requestStoragePermission(FullScreenMenuActivity.this, 2002))
                shareImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.welraro_activity_full_screen_menu);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        indexText = findViewById(IdRes.pager_current_index);
        manualCarouselLayout = findViewById(IdRes.layout_manual_carousel);
        nextButton = findViewById(IdRes.restaurant_pager_right);
        previousButton = findViewById(IdRes.restaurant_pager_left);

        sendButton = findViewById(IdRes.restaurant_order_send);
        sendButton.setColorFilter(ContextCompat.getColor(this, ColorRes.welraro_color_primary));
        orderEditText = findViewById(IdRes.restaurant_order_text);
        orderEditText.addTextChangedListener(orderTextWatcher);
        findViewById(IdRes.menu_download).setOnClickListener(this);
        findViewById(IdRes.menu_share).setOnClickListener(this);
        viewPager = findViewById(IdRes.multi_image_view_pager);

        Intent intent = getIntent();
        if (intent != null) {
            // A draft passed in by the caller is restored, with the cursor placed after its last
            // character.
            String order = intent.getStringExtra("intent_extra_restaurant_order");
            if (!TextUtils.isEmpty(order)) {
                orderEditText.setText(order);
                orderEditText.setSelection(order.length());
            }

            ArrayList<String> imageList = intent.getStringArrayListExtra("intent_extra_images_url_list");
            int currentIndex = intent.getIntExtra("intent_extra_key_position", 0);
            if (imageList != null) {
                // A single image hides the arrow bar through setMenuVisible(true).
                if (imageList.size() == 1) {
                    setMenuVisible(true);
                }
                // The adapter is assigned before showImages, which goes on to call setupPager with
                // the start index.
                adapter = new FullScreenImagePagerAdapter(imageList,
                        LayoutRes.pager_item_full_menu);
                showImages(imageList, currentIndex);
            }
            LinearLayout root_view = (LinearLayout) findViewById(IdRes.root_view);
            businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
            // A valid business id switches to a black background and a message hint; without one
            // the background is white.
            if (businessId > -1) {
                root_view.setBackgroundColor(Color.BLACK);
                orderEditText.setHint(getString(StringRes.message_hint));
            } else root_view.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2001
                || requestCode == 2002) {
            // Exactly one GRANTED result counts as a grant, and the request code picks share or
            // save.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 2002) {
                    shareImage();
                } else
                    saveImage();
            } else {
                // App settings are offered only when the system will not show a rationale again
                // and PrefUtils.isFirstRunRationale does not return true for this screen's simple
                // name.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !PrefUtils.isFirstRunRationale(FullScreenMenuActivity.this,
                        FullScreenMenuActivity.class.getSimpleName())
                ) {
                    UIUtils.openPermissionSettings(this, "Storage");
                }
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onSendButtonClick(View view) {
        String order = orderEditText.getText().toString();
        // Empty text does nothing, so the screen stays open.
        if (ValidationUtils.notNullNonEmpty(order)) {
            if (businessId == -1) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("intent_extra_restaurant_order", order);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                // The launch intent is reused only to read the business names it was started with.
                Intent resultIntent = getIntent();
                String businessName = resultIntent.getStringExtra("intent_extra_business_name");
                String businessViaName = resultIntent.getStringExtra("intent_extra_key_business_via_name");
                // The order text is sent to the business as a user text message and the screen
                // closes without setting a result.
                ChatModel chatModel = ChatModel.createForUserMsg(order, ChatModel.ChatType.TEXT, businessName,
                        businessViaName, businessId);
                ChatService.sendMessage(new Chat(chatModel));
                finish();
            }
        }
    }

    public void showNextMenu(View view) {
        // The arrows are hidden at either end, and ViewPager also clamps an index outside its
        // range.
        viewPager.setCurrentItem(currentPage + 1);
    }

    public void showPreviousMenu(View view) {
        viewPager.setCurrentItem(currentPage - 1);
    }

    protected void showImages(List<String> imagesUrls, int index) {
        // State is set first so that updatePageIndicator sees the new page count and index before
        // the pager is built.
        this.imageUrls = imagesUrls;
        this.pageCount = imagesUrls.size();
        this.currentPage = index;
        updatePageIndicator();
        setupPager(index);
    }

    @Override
    protected void onPageChanged() {
        updatePageIndicator();
    }


    /**
     * True removes the arrow bar from the layout, while false only hides it and keeps its space;
     * showImagePager makes it visible again.
     */
    protected void setMenuVisible(boolean hidden) {
        if (hidden) {
            manualCarouselLayout.setVisibility(View.GONE);
        } else {
            manualCarouselLayout.setVisibility(View.INVISIBLE);
        }
    }
}
