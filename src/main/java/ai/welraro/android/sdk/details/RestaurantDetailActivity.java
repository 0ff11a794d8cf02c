/*
 * Shows a restaurant's details as the view of a RestaurantDetailPresenter: title, subtitle,
 * description, and then either a menu web page or an image pager, plus an order bar. It is started
 * for a result with either a payload or a URL plus ids. onCreate binds the views and hands the
 * intent data to the presenter, which calls back into the show and hide methods. An order typed in
 * the bar, or returned with request code 9999, is joined with the payload's message and sent back
 * as the result. When that 9999 request is cancelled, its text is put back into the order field on
 * resume.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class RestaurantDetailActivity extends FullScreenMenuActivity implements RestaurantDetailPresenter.RestaurantDetailView {

    WebView menuWebView;

    private WelraroTextView titleView;
    private WelraroTextView subtitleView;
    private WelraroTextView descriptionView;
    private ProgressBar progressBar;
    private LinearLayout orderBar;

    /**
     * Set only when a request with code 9999 is cancelled. onResume copies it into the order field
     * and then clears it.
     */
    private String pendingOrderText;

    private RestaurantDetailPresenter presenter;

    private CarouselPayload carouselPayload;

    /**
     * The extras are read back in onCreate, and the result reaches the caller's onActivityResult
     * under requestCode.
     */
    public static void startWithUrl(Activity context, int requestCode, String restaurantUrl, int
            restaurantId, int businessId) {
        Intent intent = new Intent(context, RestaurantDetailActivity.class);
        intent.putExtra("intent_extra_key_url", restaurantUrl);
        intent.putExtra("intent_extra_restaurant_id", restaurantId);
        intent.putExtra("intent_extra_key_business_id", businessId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * onCreate reads the payload back with getParcelableExtra as a CarouselPayload, so the payload
     * passed should be one.
     */
    public static void startWithPayload(Activity context, int requestCode, BasePayload payload, int businessId) {
        Intent intent = new Intent(context, RestaurantDetailActivity.class);
        intent.putExtra("intent_extra_key_payload", payload);
        intent.putExtra("intent_extra_key_business_id", businessId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.welraro_activity_restaurant_detail);

        Intent intent = getIntent();
        // Falls back to -1 when the caller gave no business id.
        int businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
        // The presenter is created first but calls nothing on the view until loadRestaurant at the
        // end of onCreate, by which point every view below is bound.
        presenter = new RestaurantDetailPresenterImpl(this, PrefUtils.getUserId(this), businessId);

        Toolbar toolBar = (Toolbar) findViewById(IdRes.toolbar);
        titleView = (WelraroTextView) findViewById(IdRes.toolbar_title);
        subtitleView = (WelraroTextView) findViewById(IdRes.toolbar_subtitle);
        descriptionView = (WelraroTextView) findViewById(IdRes.restaurant_description);
        progressBar = (ProgressBar) findViewById(IdRes.progressBar);
        viewPager = (ViewPager) findViewById(IdRes.multi_image_view_pager);
        viewPager.setTag("Carousel");
        menuWebView = (WebView) findViewById(IdRes.menu_webview);
        // These fields are inherited, and they must be bound before the presenter starts calling
        // back.
        manualCarouselLayout = (RelativeLayout) findViewById(IdRes.layout_manual_carousel);
        orderBar = (LinearLayout) findViewById(IdRes.order_text_parent);
        indexText = (TextView) findViewById(IdRes.pager_current_index);
        sendButton = (ImageView) findViewById(IdRes.restaurant_order_send);
        sendButton.setColorFilter(androidx.core.content.ContextCompat.getColor(this, ColorRes.welraro_color_primary));
        orderEditText = (EditText) findViewById(IdRes.restaurant_order_text);
        orderEditText.addTextChangedListener(orderTextWatcher);
        nextButton = (ImageView) findViewById(IdRes.restaurant_pager_right);
        previousButton = (ImageView) findViewById(IdRes.restaurant_pager_left);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The back arrow goes through onBackPressed without calling setResult, so the caller
        // receives RESULT_CANCELED.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestaurantDetailActivity.this.onBackPressed();
            }
        });

        // This is null when the activity was started with a URL. The presenter uses the payload
        // first, then the URL, and shows an error when both are missing.
        carouselPayload = intent.getParcelableExtra("intent_extra_key_payload");
        String url = intent.getStringExtra("intent_extra_key_url");
        int restaurantId = intent.getIntExtra("intent_extra_restaurant_id", 0);
        // The order bar stays hidden until the presenter calls showOrderBar.
        orderBar.setVisibility(View.INVISIBLE);
        presenter.loadRestaurant(carouselPayload, url, restaurantId);
    }

    @Override
    public void onSendButtonClick(View view) {
        // The order text is trimmed before it is joined with the payload message.
        finishWithOrder(orderEditText.getText().toString().trim(), "menu_from_carousel_details");
    }

    @Override
    public void showError(String errorMessage) {
        // Closes the screen without setting a result, so the caller sees a cancellation.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMenuWebView(String url) {
        // The menu page replaces both the pager and the description. The web view stays invisible
        // until the page has finished loading and the delay in MenuWebViewClient has passed.
        viewPager.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        menuWebView.setVisibility(View.INVISIBLE);
        MenuWebViewClient menuWebViewClient = new MenuWebViewClient();
        WebSettings settings = menuWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        menuWebView.setWebViewClient(menuWebViewClient);
        menuWebView.loadUrl(url);
    }

    @Override
    public void showTitles(String title, String subtitle) {
        titleView.setText(title);
        // An empty subtitle leaves the subtitle view's visibility unchanged.
        if (ValidationUtils.notNullNonEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    @Override
    public void showImagePager() {
        super.showImagePager();
    }

    @Override
    public void showDescription(String description) {
        if (ValidationUtils.notNullNonEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(StringUtils.fromHtml(description));
        }
    }

    @Override
    public void showImages(List<String> images) {
        menuWebView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // Builds a new adapter on every call. It must exist before the two-argument overload runs,
        // which starts at page 0.
        adapter = new FullScreenImagePagerAdapter(images, LayoutRes.pager_item_restaurant_menu);
        showImages(images, 0);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setMenuVisible(boolean visible) {
        super.setMenuVisible(visible);
    }

    @Override
    public void setOrderHint(String hint) {
        orderEditText.setHint(hint);
    }

    @Override
    public void showOrderBar() {
        orderBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOrderBar() {
        orderBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, whatever its code.
        if (data == null) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // An accepted 9999 result finishes this screen at once, passing the returned
                    // order on with the source menu_from_carousel_photos.
                    case 9999:
                        String order = data.getStringExtra("intent_extra_key_restaurant_order");
                        finishWithOrder(order, "menu_from_carousel_photos");
                        break;
                }
                break;

            case RESULT_CANCELED:
                switch (requestCode) {
                    case 9999:
                        // The order text is stored rather than applied here. onActivityResult runs
                        // before onResume, and onResume puts the text into the order field.
                        pendingOrderText = data.getStringExtra("intent_extra_key_restaurant_order");
                        break;
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ValidationUtils.notNullNonEmpty(pendingOrderText)) {
            orderEditText.setText(pendingOrderText);
            // Cleared so that later resumes do not overwrite what the user types next.
            pendingOrderText = null;
        }
    }

    private void finishWithOrder(String order, String menuFrom) {
        // Requires the presenter to have a payload with at least one actionable, so it must only
        // run after loading has finished.
        Actionable actionable = presenter.getPayload().getActionables().get(0);

        BasePayload basePayload = actionable.getPayload();
        // Without a message no result is set and the screen stays open.
        if (basePayload == null || basePayload.getGogoMessage() == null) {
            return;
        }
        String message = basePayload.getGogoMessage();
        message = StringUtils.concateWithOneSpace(order, message);

        Intent data = new Intent();
        data.putExtra("intent_extra_key_restaurant_order", message);
        // The result carries the combined order and message, the payload link as the note, and
        // which screen the order came from.
        data.putExtra("intent_extra_key_restaurant_order_note", basePayload.getLink());
        data.putExtra("intent_extra_menu_from", menuFrom);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returning true from shouldOverrideUrlLoading cancels navigation, so links tapped inside the
     * menu page do not load. Progress and visibility are tied to each page load.
     */
    private class MenuWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
            menuWebView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // The web view is shown, and the progress bar hidden, only 3.5 seconds after each page
            // finishes. Every finished page posts its own delayed reveal.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    menuWebView.setVisibility(View.VISIBLE);
                }
            }, 3500);
            super.onPageFinished(view, url);
        }
    }
}
