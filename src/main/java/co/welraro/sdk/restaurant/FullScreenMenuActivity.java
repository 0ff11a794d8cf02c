/*
 * A full-screen image pager for menu images with a text field below it. It runs in one of two
 * modes. The first launch overload opens it for a result, and Send returns the typed order to the
 * caller. The second launch overload passes a business id, and Send posts the text as a chat
 * message instead. The base class holds the pager state, adapter and share text. Prev/next arrows,
 * an "x of n" indicator, and download/share actions with storage-permission handling sit on top. A
 * download or share that is denied at first is replayed in onRequestPermissionsResult.
 */
package co.welraro.sdk.restaurant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.chat.imageloading.BaseMultipleImagesActivity;
import co.welraro.sdk.chat.imageloading.MultipleImageAdapter;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.PermissionUtils;
import co.welraro.sdk.utils.UIUtils;

import in.raveesh.customtype.TextView;

import java.util.ArrayList;
import java.util.List;

public class FullScreenMenuActivity extends BaseMultipleImagesActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        TextWatcher, View.OnClickListener, FullScreenMenuPresenter.View {

    /**
     * INTENT_BUSINESS_ID decides the mode. When it is absent, businessId stays -1.
     */
    private static final String INTENT_BUSINESS_ID = "intent_business_id";
    private static final String INTENT_EXTRA_SHARE_TEXT = "intent_extra_share_text";

    private static int REQUEST_CODE_DOWNLOAD = 2001;
    private static int REQUEST_CODE_SHARE = 2002;

    protected TextView tv_carouselPageIndicatorText;
    protected RelativeLayout rl_manualCarouselLayout;
    protected ImageView iv_nextMenu;
    protected ImageView iv_previousMenu;
    protected ImageView iv_send;
    protected EditText et_orderText;
    private int totalMenuImages;
    private int businessId;

    private FullScreenMenuPresenter presenter;

    /**
     * Result mode: opens at a given page with a prefilled order. The result comes back under
     * requestCode.
     */
    public static void launch(Activity activity, String restaurantOrder, List<String> menuImagesList, String shareText, int currentPagerPosition, int requestCode) {
        Intent intent = new Intent(activity, FullScreenMenuActivity.class);
        intent.putStringArrayListExtra("intent_extra_images_url_list", new ArrayList<String>(menuImagesList));
        intent.putExtra("intent_extra_position", currentPagerPosition);
        intent.putExtra("intent_extra_restaurant_order", restaurantOrder);
        intent.putExtra(INTENT_EXTRA_SHARE_TEXT, shareText);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Chat mode: shows a single image with no starting position, so the page defaults to 0. It is
     * started without a result.
     */
    public static void launch(Context context, String imageUrl, String shareText, int businessId) {
        Intent intent = new Intent(context, FullScreenMenuActivity.class);
        ArrayList<String> menuImagesList = new ArrayList<>();
        menuImagesList.add(imageUrl);
        intent.putStringArrayListExtra("intent_extra_images_url_list", menuImagesList);
        intent.putExtra(INTENT_EXTRA_SHARE_TEXT, shareText);
        intent.putExtra(INTENT_BUSINESS_ID, businessId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_full_screen_menu);

        // Created before the adapter, which takes the presenter.
        presenter = new FullScreenMenuPresenterImpl(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        tv_carouselPageIndicatorText = (TextView) findViewById(R.id.pager_current_index);
        rl_manualCarouselLayout = (RelativeLayout) findViewById(R.id.layout_manual_carousel);
        iv_nextMenu = (ImageView) findViewById(R.id.restaurant_pager_right);
        iv_previousMenu = (ImageView) findViewById(R.id.restaurant_pager_left);
        iv_send = (ImageView) findViewById(R.id.restaurant_order_send);
        et_orderText = (EditText) findViewById(R.id.restaurant_order_text);
        // Registered before the prefilled order is set below, so onTextChanged fires for it and
        // the send icon shows.
        et_orderText.addTextChangedListener(this);
        findViewById(R.id.menu_download).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);

        // Assigned before setupViewPager runs, because the page-selection and analytics code read
        // it.
        viewpager_menu = (ViewPager) findViewById(R.id.multi_image_view_pager);

        Intent intent = getIntent();
        if (intent != null) {
            shareText = intent.getStringExtra(INTENT_EXTRA_SHARE_TEXT);
            String orderText = intent.getStringExtra("intent_extra_restaurant_order");
            if (!TextUtils.isEmpty(orderText)) {
                et_orderText.setText(orderText);
                // Puts the cursor at the end of the restored text.
                et_orderText.setSelection(orderText.length());
            }
            ArrayList<String> menuImagesList = intent.getStringArrayListExtra("intent_extra_images_url_list");
            int currentPagerPosition = intent.getIntExtra("intent_extra_position", 0);

            if (menuImagesList != null) {
                if (menuImagesList.size() == 1) {
                    // One image needs no prev/next controls. GONE also frees their space.
                    hideManualCarousel(true);
                }
                adapter = new MultipleImageAdapter(presenter, menuImagesList, R.layout.pager_item_full_menu);
                setupViewPager(menuImagesList, currentPagerPosition);
            }

            LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
            businessId = intent.getIntExtra(INTENT_BUSINESS_ID, -1);
            // Chat mode uses a black background and a message hint. Result mode keeps a white
            // background.
            if(businessId > -1) {
                rootView.setBackgroundColor(Color.BLACK);
                et_orderText.setHint(getString(R.string.message_hint));
            }else{
                rootView.setBackgroundColor(Color.WHITE);
            }

        }
    }

    protected void setupViewPager(List<String> menuImagesList, int currentPagerPosition) {
        // totalMenuImages and currentPagerPosition are stored before the indicator is refreshed
        // and before the base pager setup runs.
        this.imageUrlList = menuImagesList;
        totalMenuImages = menuImagesList.size();
        this.currentPagerPosition = currentPagerPosition;
        hideOrShowManualCarouselViews();
        setupViewPager(currentPagerPosition);
    }

    private void hideOrShowManualCarouselViews() {
        // With position 2 of 5 images, the arguments 3 and 5 are formatted into the indicator
        // string.
        String pagerText = getString(R.string.menu_pager_indicator_text, currentPagerPosition + 1, totalMenuImages);
        tv_carouselPageIndicatorText.setText(pagerText);

        // Position 0 is checked first. A single image lands here, but its whole carousel layout is
        // already hidden.
        if (currentPagerPosition == 0) {
            iv_previousMenu.setVisibility(View.INVISIBLE);
            iv_nextMenu.setVisibility(View.VISIBLE);
        } else if (currentPagerPosition == totalMenuImages - 1) {
            iv_nextMenu.setVisibility(View.INVISIBLE);
            iv_previousMenu.setVisibility(View.VISIBLE);
        } else {
            iv_previousMenu.setVisibility(View.VISIBLE);
            iv_nextMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onViewPagerSelected() {
        hideOrShowManualCarouselViews();

        // Analytics events from this screen are logged only while the pager has no tag.
        if (viewpager_menu.getTag() == null) {
            AnalyticsUtils.logCarouselDetailPageActivity("Image_Swiped", "Carousel_Photos");
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMessage) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send icon is visible only while the text is non-empty.
        if (s.length() == 0) {
            iv_send.setVisibility(View.INVISIBLE);
        } else {
            iv_send.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void onSendButtonClick(View view) {
        // Result mode returns the text as RESULT_OK. Chat mode sends it from the user to the
        // business with id businessId.
        if(businessId == -1) {
            Intent data = new Intent();
            data.putExtra("intent_extra_restaurant_order", et_orderText.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }else{
            ChatService.sendMessage(new Chat(et_orderText.getText().toString(), BusinessTable.get(businessId), ChatTable.FROM_USER));
            finish();
        }

    }

    public void showPreviousMenu(View view) {
        // Moves one page back from the stored position. The page-selected callback then refreshes
        // the arrows and indicator.
        viewpager_menu.setCurrentItem(currentPagerPosition - 1);
    }

    public void showNextMenu(View view) {
        viewpager_menu.setCurrentItem(currentPagerPosition + 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_download) {
            // When this returns false, the request code passed in is what
            // onRequestPermissionsResult matches to replay the action.
            if (PermissionUtils.checkAndRequestStoragePermission(this, REQUEST_CODE_DOWNLOAD)) {
                onDownloadIconClicked();
                if (viewpager_menu.getTag() == null) {
                    AnalyticsUtils.logCarouselDetailPageActivity("Photo_Downloaded", "Carousel_Photos");
                }
            }
        } else if (v.getId() == R.id.menu_share) {
            if (PermissionUtils.checkAndRequestStoragePermission(this, REQUEST_CODE_SHARE)) {
                onShareIconClicked();
                if (viewpager_menu.getTag() == null) {
                    AnalyticsUtils.logCarouselDetailPageActivity("Photo_Shared", "Carousel_Photos");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Even on back, the typed order is returned with RESULT_CANCELED, so the caller still gets
        // the text.
        Intent data = new Intent();
        data.putExtra("intent_extra_restaurant_order", et_orderText.getText().toString());
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_DOWNLOAD || requestCode == REQUEST_CODE_SHARE) {
            // Only a single granted result counts. The request code picks which action to replay.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_CODE_SHARE) {
                    onShareIconClicked();
                } else {
                    onDownloadIconClicked();
                }
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Granted");
            } else {
                // No rationale to show after a denial is logged as a permanent denial. The app
                // settings open unless Preferences reports a first-run rationale for this class
                // name.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied_Permanently");
                    if (!Preferences.isFirstRunRationale(FullScreenMenuActivity.class.getSimpleName())) {
                        UIUtils.openPermissionSettings(this, "Storage");
                    }
                } else {
                    AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied");
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void hideManualCarousel(boolean shouldHide) {
        if (shouldHide) {
            rl_manualCarouselLayout.setVisibility(View.GONE);
            return;
        }

        rl_manualCarouselLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showManualCarousel() {
        rl_manualCarouselLayout.setVisibility(View.VISIBLE);
    }
}
