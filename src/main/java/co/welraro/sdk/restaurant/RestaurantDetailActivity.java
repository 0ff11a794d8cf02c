/*
 * Shows a restaurant's details and returns the user's typed order to the caller as an activity
 * result. The details come from a carousel payload that is either passed in or fetched from a URL
 * and restaurant id. The activity only wires up views and forwards input.
 * RestaurantDetailPresenterImpl decides what to show and calls back through the View interface to
 * set the toolbar, the description, a menu image pager or a menu web page, and the order bar. A
 * full-screen menu screen can be opened from a pager page; its result either sends the order or
 * restores the typed text.
 */
package co.welraro.sdk.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.chat.imageloading.MultipleImageAdapter;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.BasePayload;
import co.welraro.sdk.model.carousel.CarouselPayload;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.widget.FullScreenImageLayout;

import in.raveesh.customtype.TextView;

import java.util.List;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class RestaurantDetailActivity extends FullScreenMenuActivity implements RestaurantDetailPresenter.View {

    /**
     * Request code for the full-screen menu screen; onActivityResult matches on it to pick out
     * that screen's result.
     */
    static final int REQUEST_CODE_FULL_SCREEN_MENU = 9999;

    static final String INTENT_EXTRA_KEY_PAYLOAD = "intent_extra_key_payload";
    static final String INTENT_EXTRA_KEY_URL = "intent_extra_key_url";
    static final String INTENT_EXTRA_KEY_RESTAURANT_ID = "intent_extra_restaurant_id";

    private Toolbar toolbar;
    private TextView tv_toolbarTitle, tv_toolbarSubtitle;
    private TextView tv_description;
    private ProgressBar pb_loading;
    private LinearLayout ll_orderTextParent;
    private WebView wv_menu;

    private RestaurantDetailPresenter presenter;
    private String orderText;

    /**
     * Starts the screen with a payload already at hand, so the presenter renders without any
     * download.
     */
    public static void launch(Activity activity, int requestCode, BasePayload payload) {
        Intent intent = new Intent(activity, RestaurantDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_PAYLOAD, payload);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the screen from a URL and restaurant id; the presenter then downloads the chat
     * message and extracts the carousel payload from it.
     */
    public static void launch(Activity activity, int requestCode, String url, int restaurantId) {
        Intent intent = new Intent(activity, RestaurantDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_URL, url);
        intent.putExtra(INTENT_EXTRA_KEY_RESTAURANT_ID, restaurantId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_restaurant_detail);
        presenter = new RestaurantDetailPresenterImpl(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tv_toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        tv_description = (TextView) findViewById(R.id.restaurant_description);
        pb_loading = (ProgressBar) findViewById(R.id.progressBar);
        viewpager_menu = (ViewPager) findViewById(R.id.multi_image_view_pager);
        viewpager_menu.setTag("Carousel");
        wv_menu = (WebView) findViewById(R.id.menu_webview);
        rl_manualCarouselLayout = (RelativeLayout) findViewById(R.id.layout_manual_carousel);
        ll_orderTextParent = (LinearLayout) findViewById(R.id.order_text_parent);
        tv_carouselPageIndicatorText = (TextView) findViewById(R.id.pager_current_index);
        iv_send = (ImageView) findViewById(R.id.restaurant_order_send);
        et_orderText = (EditText) findViewById(R.id.restaurant_order_text);
        et_orderText.addTextChangedListener(this);
        iv_nextMenu = (ImageView) findViewById(R.id.restaurant_pager_right);
        iv_previousMenu = (ImageView) findViewById(R.id.restaurant_pager_left);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

        // Runs last because the presenter calls view methods at once, so every view must already
        // be found. A payload wins over a URL, and a missing restaurant id reads as 0.
        if (getIntent() != null) {
            CarouselPayload payload = getIntent().getParcelableExtra(INTENT_EXTRA_KEY_PAYLOAD);
            String url = getIntent().getStringExtra(INTENT_EXTRA_KEY_URL);
            int restaurantId = getIntent().getIntExtra(INTENT_EXTRA_KEY_RESTAURANT_ID, 0);
            presenter.evaluateIncomingData(payload, url, restaurantId);
        }

    }

    @Override
    public void showProgress() {
        pb_loading.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so nothing shifts
        // when it hides.
        pb_loading.setVisibility(INVISIBLE);
    }

    @Override
    public void showError(String error) {
        // Every presenter error ends the screen right after the toast; this method sets no result.
        Functions.showShortToast(this, error);
        finish();
    }

    @Override
    public void setToolbarTitleAndSubtitle(String title, String subtitle) {
        tv_toolbarTitle.setText(title);
        tv_toolbarSubtitle.setText(subtitle);
    }

    @Override
    public void setDescription(String description) {
        // The description is rendered as HTML markup, not plain text.
        tv_description.setText(StringUtils.fromHtml(description));
    }

    @Override
    public void setAdapter(List<String> imagesUrl) {
        // Image mode hides the web view and shows the description and pager. The adapter is built
        // with the presenter before the pager is set up, starting at index 0.
        wv_menu.setVisibility(GONE);
        tv_description.setVisibility(VISIBLE);
        viewpager_menu.setVisibility(VISIBLE);
        adapter = new MultipleImageAdapter(presenter,
                imagesUrl,
                R.layout.pager_item_restaurant_menu
        );
        setupViewPager(imagesUrl, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores text handed back by a cancelled full-screen menu. Android calls
        // onActivityResult before onResume, so the value is already set here. Clearing it stops
        // later resumes from overwriting the user's edits.
        if (!TextUtils.isEmpty(orderText)) {
            et_orderText.setText(orderText);
            orderText = null;
        }
    }

    @Override
    public void hideOrderLayout() {
        ll_orderTextParent.setVisibility(INVISIBLE);
    }

    @Override
    public void showOrderLayout() {
        ll_orderTextParent.setVisibility(VISIBLE);
    }

    @Override
    public void setResultDataAndFinish(String order, String orderNote, String menuFrom) {
        // The launching activity reads these extras: the full order text, the note (the order
        // payload's link), and a label for the screen that sent it.
        Intent intent = new Intent();
        intent.putExtra("intent_extra_restaurant_order", order);
        intent.putExtra("intent_extra_restaurant_order_note", orderNote);
        intent.putExtra("menu_from", menuFrom);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void launchFullScreenMenuActivity(int index, String restaurantDetails) {
        // Opens the full-screen menu only when the tapped page's layout is registered and its
        // image is not still downloading; otherwise the tap does nothing. The current order text
        // goes along so it carries over to that screen.
        FullScreenImageLayout layout = adapter.getRegisteredLayout(index);
        if (layout != null) {
            if (!layout.isImageBeingDownloaded())
                FullScreenMenuActivity.launch(this,
                        et_orderText.getText().toString(),
                        imageUrlList,
                        restaurantDetails,
                        index,
                        REQUEST_CODE_FULL_SCREEN_MENU
                );
        }
    }

    @Override
    public void setMessageBarHint(String hint) {
        et_orderText.setHint(hint);
    }

    @Override
    public void setWebViewUrl(String url) {
        viewpager_menu.setVisibility(GONE);
        tv_description.setVisibility(GONE);
        // Web menu mode removes the pager and description. The web view stays hidden until
        // MenuWebViewClient reveals it after loading.
        wv_menu.setVisibility(INVISIBLE);
        MenuWebViewClient webViewClient = new MenuWebViewClient();
        WebSettings settings = wv_menu.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        wv_menu.setWebViewClient(webViewClient);
        wv_menu.loadUrl(url);
    }

    @Override
    public void onSendButtonClick(android.view.View view) {
        // The trimmed text is tagged Carousel_Details, so the result tells this screen apart from
        // the full-screen menu.
        String orderText = et_orderText.getText().toString().trim();
        presenter.onSendButtonClicked(orderText, "Carousel_Details");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data intent neither branch runs, so a full-screen menu closed without extras
        // changes nothing here.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CODE_FULL_SCREEN_MENU:
                        String order = data.getStringExtra("intent_extra_restaurant_order");
                        // OK from the full-screen menu sends its order straight through. That also
                        // finishes this screen when the order payload carries a message.
                        presenter.onSendButtonClicked(order, "Carousel_Photos");
                        break;
                }

            } else if (resultCode == RESULT_CANCELED) {
                switch (requestCode) {
                    case REQUEST_CODE_FULL_SCREEN_MENU:
                        // On cancel the text typed in the full-screen menu is kept, and onResume
                        // puts it back into the order field.
                        orderText = data.getStringExtra("intent_extra_restaurant_order");
                        break;
                }
            }
        }
    }

    private class MenuWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the web view from following any link, so only the page given to
            // loadUrl is shown.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
            wv_menu.setVisibility(INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner is hidden and the page shown 3500 ms after loading ends, not at once.
            // onPageStarted hides the page again if another load begins.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    wv_menu.setVisibility(VISIBLE);
                }
            }, 3500);
            super.onPageFinished(view, url);
        }
    }
}
