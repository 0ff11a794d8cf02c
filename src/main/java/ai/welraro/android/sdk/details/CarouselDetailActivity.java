/*
 * Shows one shopping item in detail: a swipeable image carousel with page dots, a title, a price
 * or subtitle line, an HTML description and one call-to-action button. It is opened for a result
 * with request code 114, either with a ready payload and carousel position or with only a URL. It
 * hands the intent extras to a ShoppingDetailPresenter and then shows whatever that presenter asks
 * for through the view callbacks here. The button either passes the first actionable to the
 * presenter, opens a web link, or finishes with a result intent that carries a message for the
 * messaging screen. The share menu item saves the current image and shares it once storage
 * permission is granted.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.MenuRes;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.PageIndicatorController;
import ai.welraro.android.sdk.internal.PermissionRequester;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.share.ShareUtils;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * Acts as the presenter's view and takes the storage permission callback for request code 1, which
 * the share menu uses.
 */
public class CarouselDetailActivity extends SdkBaseActivity implements ShoppingDetailPresenter.ShoppingDetailView,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Created in onCreate after the views are looked up, so callbacks that write to the views can
     * run as soon as it is driven.
     */
    ShoppingDetailPresenter presenter;
    private TextView titleView;
    private EmojiTextView priceView;
    private TextView descriptionView;
    private Button ctaButton;
    private LinearLayout pageIndicatorContainer;
    private ViewPager viewPager;
    private FullScreenImagePagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    /**
     * Read from the launch intent; its id goes to the presenter and the result intent, and its
     * name goes to the CTA analytics event.
     */
    Business business;
    /**
     * Index of this item in the calling carousel, echoed back in the result intent and the
     * analytics event so the caller can match them; defaults to 0.
     */
    int carouselPosition = 0;

    /**
     * The caller receives the outcome in onActivityResult under request code 114 when the button
     * or sendOrderResult finishes this screen with RESULT_OK.
     */
    public static void start(Activity activity, ShoppingDefaultPayload data, Business business, int carouselPosition) {
        Intent startIntent = new Intent(activity, CarouselDetailActivity.class);
        startIntent.putExtra("intent_extra_data", data);
        startIntent.putExtra("intent_extra_key_business", business);
        startIntent.putExtra("intent_extra_key_carousel_position", carouselPosition);
        activity.startActivityForResult(startIntent, 114);
    }

    /**
     * Shares the image on the visible page; nothing happens until setupCarousel has made an
     * adapter.
     */
    private void shareImage() {
        if (pagerAdapter == null) {
            return;
        }
        FullScreenImageLayout fullScreenMenuIcon = pagerAdapter.getLayoutAt(viewPager.getCurrentItem());
        // getBitmap returns null while the page's image is still downloading and shows its own
        // toast, so a tap at that moment shares nothing.
        if (fullScreenMenuIcon != null && fullScreenMenuIcon.getBitmap() != null) {
            Uri fileUri = WelraroUtils.createAndReturnImageUri(this, fullScreenMenuIcon.getBitmap());

            if (fileUri != null) {
                // The file is saved to the device first, and the same URI is then handed to the
                // share chooser together with the presenter's share text.
                WelraroUtils.saveFileToDevice(this, fileUri);
                ShareUtils.shareImage(this, fileUri, presenter.getShareMessage(),
                        getString(StringRes.share_receipt_via));
            }
        }
    }

    /**
     * Sets up the view pager with the payload's images and its page indicator.
     *
     * @param payload Shopping Default payload
     */
    public void setupCarousel(ShoppingDefaultPayload payload) {

        ViewGroup parentContainer = findViewById(IdRes.carousel_detail_container);

        // One indicator dot per image, e.g. three images give three dots; the controller is also
        // the page listener, so it moves the selected dot on each swipe.
        PageIndicatorController controller = new PageIndicatorController(payload.getImages().size(),
                pageIndicatorContainer, this, parentContainer, DimenRes.dp8,
                DrawableRes.ic_banner_indicator_selected, DrawableRes.ic_banner_indicator_deselected);
        controller.setUpIndicators();

        // Keeps up to four pages on each side of the current one alive, so nearby images are not
        // released and downloaded again when swiped back to.
        viewPager.setOffscreenPageLimit(4);

        // Clears listeners from an earlier call so that repeated calls do not stack several
        // indicator controllers on one pager.
        viewPager.clearOnPageChangeListeners();

        pagerAdapter = new FullScreenImagePagerAdapter(payload.getImages(),
                LayoutRes.pager_item_full_menu);
        viewPager.setAdapter(pagerAdapter);
        // Every new payload starts the carousel at its first image.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(controller);
    }

    @Override
    public void openAppSettings() {
        // If no settings screen can be resolved, the failure is logged and a toast is shown
        // instead of a crash.
        try {
            AndroidUtils.launchGeneralSettingsScreen(this);
        } catch (ActivityNotFoundException exception) {
            AnalyticUtils.logException(exception);
            Toast.makeText(this, StringRes.could_not_find_settings,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showUnavailable() {
        Toast.makeText(this, StringRes.could_not_find_settings,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void stopLoading() {
        // Skips the dismiss once the activity is finishing, so the dialog is not touched while its
        // window is going away.
        if (!AndroidUtils.isFinishing(this) && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void startLoading() {
        // A new, non-cancelable dialog is shown on each call, so a back press cannot hide it;
        // stopLoading dismisses the last one made.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(StringRes.welraro_opening_settings));
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks for an early return, none of the views, extras or the presenter
        // are set up here.
        if (shouldReturnFromOnCreate()) {
            return;
        }
        setContentView(LayoutRes.welraro_activity_carousel_detail);
        Intent intent = getIntent();
        Toolbar toolbar = findViewById(IdRes.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        // The title is blanked because the item title is shown in the content area instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        titleView = findViewById(IdRes.carousel_content_title);
        priceView = findViewById(IdRes.carousel_content_price);
        descriptionView = findViewById(IdRes.carousel_content_description);
        ctaButton = findViewById(IdRes.carousel_content_cta);
        viewPager = findViewById(IdRes.carousel_view_pager);
        pageIndicatorContainer = findViewById(IdRes.carousel_page_indicator_container);

        carouselPosition = intent.getIntExtra("intent_extra_key_carousel_position", 0);

        ShoppingDefaultPayload payload = intent.getParcelableExtra("intent_extra_data");
        business = intent.getParcelableExtra("intent_extra_key_business");

        // Only startWithUrl puts this extra, so it is null when the screen is opened with a
        // payload through start.
        String url = intent.getStringExtra("intent_extra_key_url");

        presenter = new ShoppingDetailPresenterImpl(this);

        presenter.showShoppingDefault(payload);

        // Passes the stored user id, the business id and the optional URL so the presenter can
        // load the item's smart action.
        presenter.loadSmartAction(PrefUtils.getUserId(this), business.getId(), url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_carousel, menu);

        MenuItem item = menu.findItem(IdRes.carousel_share);
        // The share icon is tinted with the secondary text color before it is set on the item.
        int color = ContextCompat.getColor(this, ColorRes.welraro_text_color_secondary);
        //noinspection ConstantConditions
        item.setIcon(UIUtils.tint((ContextCompat.getDrawable(this, DrawableRes.ic_share_white)), color));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every other item here is treated as share, which runs at once
        // only if storage permission is already held, and otherwise goes on in
        // onRequestPermissionsResult.
        if (item.getItemId() == android.R.id.home)
            finish();
        else if (PermissionRequester.requestStoragePermission(this, 1))
            shareImage();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Exactly one result that is GRANTED counts as a grant; an empty result, as after a
            // cancelled dialog, falls to the denied branch.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImage();
            } else {
                // The app settings are offered only when the system will no longer show a
                // rationale and PrefUtils.isFirstRunRationale does not return true for this
                // screen's simple name.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !PrefUtils.isFirstRunRationale(CarouselDetailActivity.this,
                        CarouselDetailActivity.class.getSimpleName())
                ) {
                    UIUtils.openPermissionSettings(this, "Storage");
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the presenter pick up again when the screen returns to the front, for example after
        // the settings screens opened through it.
        presenter.resume();
    }

    /**
     * Sends only the business and a URL and no payload; the presenter is given the URL in
     * onCreate.
     */
    public static void startWithUrl(Activity activity, String url,
                                    Business business) {
        Intent startIntent = new Intent(activity, CarouselDetailActivity.class);
        startIntent.putExtra("intent_extra_key_business", business);
        startIntent.putExtra("intent_extra_key_url", url);
        activity.startActivityForResult(startIntent, 114);
    }

    @Override
    public void hideLoading() {
        // hideLoading and showLoading swap the content area and the button with the progress
        // container; the dialog from startLoading is a separate indicator.
        findViewById(IdRes.carousel_content).setVisibility(View.VISIBLE);
        ctaButton.setVisibility(View.VISIBLE);
        findViewById(IdRes.carousel_progress_cont).setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        findViewById(IdRes.carousel_content).setVisibility(View.GONE);
        ctaButton.setVisibility(View.GONE);
        findViewById(IdRes.carousel_progress_cont).setVisibility(View.VISIBLE);
    }

    @Override
    public void showShoppingDefault(final ShoppingDefaultPayload payload) {
        if (!TextUtils.isEmpty(payload.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(payload.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Price takes priority over subtitle: a price of "499" is shown as the rupee sign, a space
        // and "499", and the subtitle is shown only when the price is empty.
        if (!TextUtils.isEmpty(payload.getPrice())) {
            priceView.setVisibility(View.VISIBLE);
            final String formatPrice = "\u20B9 " + payload.getPrice();
            priceView.setText(formatPrice);
        } else if (!TextUtils.isEmpty(payload.getSubTitle())) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(payload.getSubTitle());
        } else {
            priceView.setVisibility(View.GONE);
        }

        setupCarousel(payload);

        // Order of handling: the first actionable goes to the presenter. Otherwise a message that
        // matches a web URL opens in the browser. Any other message is returned as the result and
        // the screen finishes. The analytics event is sent on every tap that does one of these.
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payload.getActionables() != null && payload.getActionables().size() > 0) {
                    Actionable action = payload.getActionables().get(0);
                    presenter.onActionClick(action);
                } else if (TextUtils.isEmpty(payload.getMessage())) {
                    return;
                } else if (Patterns.WEB_URL.matcher(payload.getMessage()).matches()) {
                    AndroidUtils.launchWebpage(CarouselDetailActivity.this, payload.getMessage());
                } else {
                    Intent resultIntent = new Intent(CarouselDetailActivity.this,
                            WelraroLib.getMessagingActivityClass());
                    resultIntent.putExtra("intent_extra_key_business_id", business.getId());
                    resultIntent.putExtra("intent_extra_key_cta_title", payload.getCta());
                    resultIntent.putExtra("intent_extra_key_question", payload.getMessage());
                    if (!TextUtils.isEmpty(payload.getLink())) {
                        resultIntent.putExtra("intent_extra_key_link", payload.getLink());
                    }
                    resultIntent.putExtra("intent_extra_source", "Carousel_Detail");
                    resultIntent.putExtra("intent_extra_key_carousel_position", carouselPosition);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
                sendCarouselCtaEvent("Carousel_Detailed_View",
                        carouselPosition, business.getName());
            }
        });
        // Button text comes from the payload's CTA, else from the first actionable's text, and
        // otherwise stays as set in the layout.
        if (!TextUtils.isEmpty(payload.getCta())) {
            ctaButton.setText(payload.getCta());
        } else if (payload.getActionables() != null && payload.getActionables().size() > 0
                && !TextUtils.isEmpty(payload.getActionables().get(0).getActionableText())) {
            ctaButton.setText(payload.getActionables().get(0).getActionableText());
        }
        if (!TextUtils.isEmpty(payload.getDescription())) {
            // Newlines become <br> before HTML parsing, because HTML rendering would otherwise
            // merge the lines into one.
            String formattedText = payload.getDescription().replace("\n", "<br>");
            descriptionView.setText(StringUtils.fromHtml(formattedText));
        }
    }


    @Override
    public void sendOrderResult(String title, String message, String link) {
        // Built the same way as the message result in showShoppingDefault.
        Intent resultIntent = new Intent(this, WelraroLib.getMessagingActivityClass());
        // Unlike the button path, no business id extra is added here.
        resultIntent.putExtra("intent_extra_key_cta_title", title);
        resultIntent.putExtra("intent_extra_key_question", message);
        if (!TextUtils.isEmpty(link)) {
            resultIntent.putExtra("intent_extra_key_link", link);
        }
        resultIntent.putExtra("intent_extra_source", "Carousel_Detail");
        resultIntent.putExtra("intent_extra_key_carousel_position", carouselPosition);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Opens an explicit settings activity by package and class name and returns whether it was
     * started.
     */
    @Override
    public boolean tryOpenSettings(String packageName, String activityName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
            // Checks that the intent resolves before starting it, so a missing component yields
            // false and not an exception.
            if (AndroidUtils.canIntentBeHandled(this, intent)) {
                startActivity(intent);
                return true;
            }
        } catch (SecurityException e) {
            // A SecurityException from starting another app's activity is logged, and the method
            // then reports false.
            AnalyticUtils.logException(e);
        }
        return false;
    }

    /**
     * The position is sent as text, for example 2 becomes "2", along with the source label and
     * business name under the Carousel_CTA_Tapped event.
     */
    void sendCarouselCtaEvent(String type, int position, String businessName) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("Source", type);
        hashMap.put("Position", String.valueOf(position));
        hashMap.put("Business_Name", businessName);
        AnalyticsManager.sendEvent("Carousel_CTA_Tapped", hashMap);
    }
}
