/*
 * Shows one shopping product: onCreate reads a payload URL and an options URL from the launching
 * intent and asks a ShoppingPresenter for the product, and the presenter answers through the
 * ShoppingContract.View methods below. showShoppingDetails fills the gallery, title and prices,
 * then requests the SKU options, which arrive in showSkus; shoppingDetail must therefore be set
 * before any SKU, buy or share code runs. The selected SKU (currentSku) and the remaining stock
 * decide, through setUpBuyNow, whether the buy button is active and opens the shipping screen. The
 * share icon asks for storage permission, downloads the first image, saves it under the product
 * title and sends it with a caption through a chooser.
 */
package co.welraro.sdk.shopping;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.welraro.sdk.R;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.chat.imageloading.MultiImageViewActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.model.shopping.ShoppingDetail;
import co.welraro.sdk.model.shopping.Sku;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.shopping.shipping.ShippingDetailsActivity;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.AppBarStateChangeListener;
import co.welraro.sdk.utils.PermissionUtils;
import co.welraro.sdk.utils.ShareUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.widget.InfiniteViewPagerIndicator;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, the receiver of storage-permission results and the gallery's tap
 * listener, so all three paths end in this one activity.
 */
public class ShoppingDetailActivity extends WelraroActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        ShoppingContract.View, ShoppingGalleryAdapter.ShoppingGalleryClickListener {

    /**
     * Created in onCreate only after setUpViews, because its callbacks write straight into the
     * bound views.
     */
    private ShoppingContract.Presenter presenter;
    private ProgressBar pb_loading;
    private ProgressBar pb_sku_loading;
    private TextView tv_title;
    private ViewPager vp_shoppingGallery;
    private TextView tv_finalPrice;
    private TextView tv_originalPrice;
    private TextView tv_discount;
    private TextView tv_description;
    private TextView tv_optionTitle;
    private TextView tv_buyNow;
    private LinearLayout ll_galleryIndicator;
    private RecyclerView rv_skuList;
    /**
     * Set by showShoppingDetails and read by the SKU, buy, share and gallery-tap code, all of
     * which run only after it is non-null.
     */
    private ShoppingDetail shoppingDetail;
    /**
     * Both URLs come from the intent extras written by launch; the payload URL fetches the product
     * and the options URL fetches its SKUs.
     */
    private String payloadUrl;
    private String optionsUrl;
    /**
     * Null until showSkus supplies a selection, a single option is auto-picked or the user taps an
     * option; a null value keeps the buy button inactive.
     */
    private Sku currentSku;
    private static final String PAYLOAD_URL = "payload_url";
    private static final String OPTIONS_URL = "options_url";

    private ImageView iv_share;
    private ImageView iv_navigation;
    /**
     * Ties the storage request made by the share icon to the branch in onRequestPermissionsResult
     * that resumes sharing.
     */
    private static final int REQUEST_CODE_SHARE = 3;
    private AppBarLayout appBar;
    private Toolbar tb_actionBar;
    private SkuAdapter skuAdapter;
    private LinearLayout ll_skuError;
    private Button btn_chatNow;
    private Button btn_errorChatNow;

    /**
     * Writes both URLs under the same keys that onCreate reads back.
     */
    public static void launch(Context context, String payloadUrl, String optionUrl) {
        Intent intent = new Intent(context, ShoppingDetailActivity.class);
        intent.putExtra(PAYLOAD_URL, payloadUrl);
        intent.putExtra(OPTIONS_URL, optionUrl);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint ("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // This calls the two-argument onCreate of WelraroActivity. The one-argument framework
        // overload is not called directly, which is why the lint warning is suppressed.
        super.onCreate(savedInstanceState, ShoppingDetailActivity.this);
        // The layout must be set before setUpViews, since every findViewById there needs it.
        setContentView(R.layout.activity_shopping_detail);
        payloadUrl = this.getIntent().getStringExtra(PAYLOAD_URL);
        optionsUrl = this.getIntent().getStringExtra(OPTIONS_URL);
        setUpViews();
        presenter = new ShoppingPresenter(this);
        // Starts the load chain: product details first, and the SKU request only follows from
        // showShoppingDetails.
        presenter.getData(payloadUrl);
    }

    private void setUpViews() {
        this.tb_actionBar = (Toolbar) findViewById(R.id.toolbar);
        this.iv_navigation = (ImageView) findViewById(R.id.navigation);
        this.iv_navigation.setColorFilter(ContextCompat.getColor(ShoppingDetailActivity.this, R.color.color_primary));
        this.iv_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.iv_share = (ImageView) findViewById(R.id.share);
        this.iv_share.setColorFilter(ContextCompat.getColor(ShoppingDetailActivity.this, R.color.color_primary));
        this.appBar = (AppBarLayout) findViewById(R.id.appbar);
        // The icons are tinted with the primary colour over the expanded header and white once the
        // bar collapses; any other state keeps the last tint.
        this.appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    iv_navigation.setColorFilter(ContextCompat.getColor(ShoppingDetailActivity.this, R.color.color_primary));
                    iv_share.setColorFilter(ContextCompat.getColor(ShoppingDetailActivity.this, R.color.color_primary));
                } else if (state == State.COLLAPSED) {
                    iv_navigation.setColorFilter(ContextCompat.getColor(ShoppingDetailActivity.this, R.color.white));
                    iv_share.setColorFilter(ContextCompat.getColor(ShoppingDetailActivity.this, R.color.white));
                }
            }
        });
        setSupportActionBar(tb_actionBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Clears the toolbar title so only the custom navigation and share icons show.
            actionBar.setTitle("");
        }
        this.pb_loading = (ProgressBar) findViewById(R.id.shopping_loading);
        this.pb_sku_loading = (ProgressBar) findViewById(R.id.sku_loading);
        this.tv_title = (TextView) findViewById(R.id.title);
        this.vp_shoppingGallery = (ViewPager) findViewById(R.id.images);
        this.tv_finalPrice = (TextView) findViewById(R.id.final_price);
        this.tv_originalPrice = (TextView) findViewById(R.id.original_price);
        this.tv_discount = (TextView) findViewById(R.id.discount);
        this.tv_description = (TextView) findViewById(R.id.description);
        this.tv_optionTitle = (TextView) findViewById(R.id.options_title);
        this.rv_skuList = (RecyclerView) findViewById(R.id.options_container);
        this.tv_buyNow = (TextView) findViewById(R.id.buy_now);
        this.ll_galleryIndicator = (LinearLayout) findViewById(R.id.page_indicator_container);
        this.ll_skuError = (LinearLayout) findViewById(R.id.error_layout);
        this.btn_chatNow = (Button) findViewById(R.id.sku_error_button);
        // Both the SKU-error button and the page-error button only close this screen.
        this.btn_chatNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.btn_errorChatNow = (Button) findViewById(R.id.error_button);
        this.btn_errorChatNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void showLoadingData(boolean isLoading) {
        if (isLoading) {
            this.pb_loading.setVisibility(View.VISIBLE);
            this.tv_title.setVisibility(View.GONE);
            this.tv_finalPrice.setVisibility(View.GONE);
            this.tv_originalPrice.setVisibility(View.GONE);
            this.tv_discount.setVisibility(View.GONE);
            this.tv_description.setVisibility(View.GONE);
            this.tv_optionTitle.setVisibility(View.GONE);
            this.rv_skuList.setVisibility(View.GONE);
            this.tv_buyNow.setVisibility(View.GONE);
            this.vp_shoppingGallery.setVisibility(View.GONE);
            this.ll_galleryIndicator.setVisibility(View.GONE);
            this.iv_share.setVisibility(View.GONE);
            this.ll_skuError.setVisibility(View.GONE);
        } else {
            this.pb_loading.setVisibility(View.GONE);
            this.tv_title.setVisibility(View.VISIBLE);
            this.tv_finalPrice.setVisibility(View.VISIBLE);
            this.tv_originalPrice.setVisibility(View.VISIBLE);
            this.tv_discount.setVisibility(View.VISIBLE);
            this.tv_description.setVisibility(View.VISIBLE);
            this.tv_optionTitle.setVisibility(View.VISIBLE);
            this.rv_skuList.setVisibility(View.VISIBLE);
            this.tv_buyNow.setVisibility(View.VISIBLE);
            this.vp_shoppingGallery.setVisibility(View.VISIBLE);
            this.ll_galleryIndicator.setVisibility(View.VISIBLE);
            this.iv_share.setVisibility(View.VISIBLE);
            this.ll_skuError.setVisibility(View.GONE);
        }
    }

    @Override
    public void showShoppingDetails(ShoppingDetail newShoppingDetail, Sku providedSku, int remainingStock) {
        this.shoppingDetail = newShoppingDetail;

        // Passes this activity as the click listener, so taps on a page reach onCLick with that
        // page's index.
        this.vp_shoppingGallery.setAdapter(new ShoppingGalleryAdapter(LayoutInflater.from(this), newShoppingDetail.getImages(), this));
        findViewById(R.id.error_layout_container).setVisibility(View.GONE);
        // The dot indicator is built only for two or more images; it is registered as a page
        // listener so the active dot follows swipes.
        if (newShoppingDetail.getImages().size() > 1) {
            this.ll_galleryIndicator.setVisibility(View.VISIBLE);
            InfiniteViewPagerIndicator indicator = new InfiniteViewPagerIndicator(newShoppingDetail.getImages().size(), ll_galleryIndicator, this, ll_galleryIndicator,
                    R.dimen.dp8, R.drawable.indicator_active_grey, R.drawable.indicator_inactive_grey);
            indicator.setupPageIndicator();
            this.vp_shoppingGallery.addOnPageChangeListener(indicator);
        } else {
            this.ll_galleryIndicator.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(newShoppingDetail.getTitle())) {
            this.tv_title.setText(newShoppingDetail.getTitle());
        } else {
            this.tv_title.setText("");
        }

        // Prices are cut to whole numbers by the int cast, e.g. 499.9 shows as 499; a zero or
        // negative final price leaves the field untouched.
        if (newShoppingDetail.getPrice().getFinalPrice() > 0) {
            String priceText = getString(R.string.price_text, (int) newShoppingDetail.getPrice().getFinalPrice());
            EmojiLoader.loadWelraroEmojiText(this.tv_finalPrice, priceText);
        }

        float originalPrice = newShoppingDetail.getPrice().getOriginalPrice();
        // The struck-out original price appears only when it is positive and differs from the
        // final price, e.g. original 999 with final 799; OR-ing the flag keeps the view's other
        // paint flags.
        if (originalPrice > 0 && originalPrice != newShoppingDetail.getPrice().getFinalPrice()) {
            String strikeText = getString(R.string.strike_price, (int) newShoppingDetail.getPrice().getOriginalPrice());
            this.tv_originalPrice.setText(strikeText);
            tv_originalPrice.setPaintFlags(tv_originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (newShoppingDetail.getPrice().getDiscount() > 0) {
            // A discount of 20.5 becomes "20%"; zero or less leaves the view as it was.
            String discountText = (int) newShoppingDetail.getPrice().getDiscount() + "%";
            EmojiLoader.loadWelraroEmojiText(this.tv_discount, discountText);
        }

        this.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check returns true when storage access is already granted and shares at
                // once; otherwise the request goes out and sharing resumes in
                // onRequestPermissionsResult.
                if (PermissionUtils.checkAndRequestStoragePermission(ShoppingDetailActivity.this, REQUEST_CODE_SHARE)) {
                    downloadAndShareImage();
                }
            }
        });

        // SKUs are requested only now, after shoppingDetail is set, because showSkus writes its
        // options into that object.
        presenter.getSKUs(optionsUrl);

        // At this point currentSku is normally still null, so the button starts out inactive until
        // a SKU is known.
        setUpBuyNow(remainingStock);

        this.tv_buyNow.setText(newShoppingDetail.getActionables().get(0).getActionableText());
    }

    @Override
    public void showShoppingDetailError() {
        this.vp_shoppingGallery.setVisibility(View.GONE);
        this.ll_galleryIndicator.setVisibility(View.GONE);
        this.tv_title.setVisibility(View.GONE);
        this.tv_optionTitle.setVisibility(View.GONE);
        this.rv_skuList.setVisibility(View.GONE);
        this.tv_description.setVisibility(View.GONE);
        this.tv_buyNow.setVisibility(View.GONE);
        findViewById(R.id.price_container).setVisibility(View.GONE);
        findViewById(R.id.error_layout_container).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled; a cancelled result there also finishes this screen
        // with RESULT_CANCELED, handing the cancellation back.
        if (requestCode == 2001) {
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }


    /**
     * Active only with a selected SKU and non-zero stock. Traced cases: stock 0 greys it out with
     * the not-available text; no SKU and stock 3 shows the no-SKU text; no SKU and stock -1 falls
     * to the last branch and shows the actionable text while still inactive. Removing the listener
     * keeps an inactive button from opening the shipping screen.
     */
    private void setUpBuyNow(int remainingStock) {
        if (this.currentSku != null && remainingStock != 0) {
            this.tv_buyNow.setBackgroundColor(ContextCompat.getColor(this, R.color.color_primary));
            this.tv_buyNow.setOnClickListener(buyNowListener);
            this.tv_buyNow.setText(this.shoppingDetail.getActionables().get(0).getActionableText());
        } else {
            this.tv_buyNow.setBackgroundColor(ContextCompat.getColor(this, R.color.inactive_slot));
            this.tv_buyNow.setOnClickListener(null);
            if (remainingStock == 0) {
                this.tv_buyNow.setText(R.string.product_not_available);
            } else if (this.currentSku == null && remainingStock > 0) {
                this.tv_buyNow.setText(getString(R.string.no_sku_selected));
            } else {
                this.tv_buyNow.setText(this.shoppingDetail.getActionables().get(0).getActionableText());
            }
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingSkus(boolean isLoading) {
        if (isLoading) {
            this.pb_sku_loading.setVisibility(View.VISIBLE);
            this.tv_optionTitle.setVisibility(View.GONE);
            this.rv_skuList.setVisibility(View.GONE);
            this.tv_description.setVisibility(View.GONE);
        } else {
            this.pb_sku_loading.setVisibility(View.GONE);
            this.tv_optionTitle.setVisibility(View.VISIBLE);
            this.rv_skuList.setVisibility(View.VISIBLE);
            this.tv_description.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSkus(List<Sku> skus, Sku selectedSku, int remainingStock) {
        this.shoppingDetail.setOptions(skus);
        this.currentSku = selectedSku;
        String optionsTitle = shoppingDetail.getOptionsTitle();

        // The options title is shown only when it is non-empty and there are at least two options
        // to choose from.
        if (TextUtils.isEmpty(optionsTitle) || shoppingDetail.getOptions() == null || shoppingDetail.getOptions().size() <= 1) {
            this.tv_optionTitle.setVisibility(View.GONE);
        } else {
            this.tv_optionTitle.setText(optionsTitle);
        }
        if (shoppingDetail.getOptions() != null) {
            if (shoppingDetail.getOptions().size() > 1) {
                // Two or more options get a horizontal list with 12dp spacing between items.
                this.rv_skuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                SkuSpacesDecoration spacesItemDecoration = new SkuSpacesDecoration((int) UIUtils.convertDpToPixel(12, this));
                this.rv_skuList.addItemDecoration(spacesItemDecoration);
                skuAdapter = new SkuAdapter(shoppingDetail.getOptions(),
                        new OptionViewHolder.SkuClickListener() {
                            @Override
                            public void clicked(Sku sku, int position) {
                                // Tapping clears the old selection flag, marks the tapped SKU and
                                // refreshes the buy button with the stock captured from this
                                // showSkus call; notifyDataSetChanged redraws every item so the
                                // old highlight disappears.
                                if (currentSku != null) {
                                    currentSku.setSelected(false);
                                }
                                sku.setSelected(true);
                                currentSku = sku;
                                setUpBuyNow(remainingStock);
                                skuAdapter.notifyDataSetChanged();
                            }
                        });
                rv_skuList.setAdapter(skuAdapter);
            } else if (shoppingDetail.getOptions().size() == 1) {
                this.currentSku = shoppingDetail.getOptions().get(0);
                this.rv_skuList.setVisibility(View.GONE);
            } else {
                rv_skuList.setVisibility(View.GONE);
            }
        } else {
            rv_skuList.setVisibility(View.GONE);
        }

        String description = shoppingDetail.getDescription();
        // An empty or null description hides its view instead of leaving a blank gap.
        if (!TextUtils.isEmpty(description)) {
            tv_description.setText(description);
        } else {
            tv_description.setVisibility(View.GONE);
        }
        // Runs after currentSku is settled above, so the button reflects the final selection.
        setUpBuyNow(remainingStock);
    }

    /**
     * Only attached by setUpBuyNow when a SKU is selected and stock is non-zero; passes the first
     * image URL, or an empty string when there are no images, and the final price as a truncated
     * whole number.
     */
    private View.OnClickListener buyNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imageUrl = "";
            if (shoppingDetail.getImages().size() > 0) {
                imageUrl = shoppingDetail.getImages().get(0);
            }
            ShippingDetailsActivity.launch(ShoppingDetailActivity.this, shoppingDetail.getTitle(), Integer.toString(((int) shoppingDetail.getPrice().getFinalPrice())),
                    shoppingDetail.getOptionsTitle(), imageUrl, shoppingDetail.getNoteMessage(), currentSku, shoppingDetail.getProductId(), shoppingDetail.getApiKey());
        }
    };

    @Override
    public void showSkuError() {
        this.tv_optionTitle.setVisibility(View.GONE);
        this.rv_skuList.setVisibility(View.GONE);
        this.tv_description.setVisibility(View.GONE);
        this.ll_skuError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_SHARE) {
            // Sharing resumes only when exactly one result comes back and it is granted.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadAndShareImage();
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Granted");
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied_Permanently");
                if (!Preferences.isFirstRunRationale(ShoppingDetailActivity.class.getSimpleName())) {
                    UIUtils.openPermissionSettings(this, "Storage");
                }
            } else {
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied");
            }

        } else {
            // Other request codes are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The one-element array lets the anonymous listener write the bitmap back, since a captured
     * local must be effectively final. Any exception is printed and an error message is shown.
     */
    private void downloadAndShareImage() {
        try {
            Bitmap[] imageBitmap = new Bitmap[1];
            // With at least one image, the first image is downloaded and the listener hands the
            // bitmap on to be saved and shared.
            if (shoppingDetail.getImages().size() > 0) {
                ImageLoadListener listener = new ImageLoadListener() {
                    @Override
                    public void imageLoaded(Bitmap bitmap) {
                        imageBitmap[0] = bitmap;
                        saveAndShareImage(bitmap);
                    }

                    @Override
                    public void imageLoadingStarted() {

                    }

                    @Override
                    public void imageLoadingError() {
                        // A failed download ends with the generic error toast.
                        showError(null);
                    }

                    @Override
                    public void onLoadCancelled() {

                    }
                };

                Image.with(ShoppingDetailActivity.this, listener)
                        .download(shoppingDetail.getImages().get(0));
            } else {
                saveAndShareImage(imageBitmap[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    private void saveAndShareImage(Bitmap bitmap) {
        // The file is named after the product title, so sharing the same product again reuses that
        // name.
        try {
            String fileName = shoppingDetail.getTitle();
            // This check runs before saving, and its answer decides whether createShareDialog asks
            // the media scanner to index the file.
            boolean areWeSavingNewFile = Functions.checkIfNewFile(fileName);
            File file = Functions.saveBitmapAndGetFile(bitmap, fileName);
            createShareDialog(file, areWeSavingNewFile);
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    private void createShareDialog(File file, final boolean scanFile) {
        // An empty title gives an empty caption; a title with a final price of zero or less gives
        // a caption without a price; otherwise the price is added as a whole number.
        String caption = !TextUtils.isEmpty(shoppingDetail.getTitle()) ? shoppingDetail.getPrice().getFinalPrice() <= 0 ? (
                ("Check this out! My personal assistant, Assistly helped me pick ") + shoppingDetail.getTitle() + " http://get.assistant.example/install-now") : (
                "Check this out! My personal assistant, Assistly helped me pick " + shoppingDetail.getTitle() + ". Its available for Rs " + (int) shoppingDetail.getPrice()
                        .getFinalPrice() + "! http://get.assistant.example/install-now"
        ) : "";
        // FileProvider turns the file into a content URI that receiving apps can read;
        // getUriForFile throws IllegalArgumentException if the authority or path is not
        // configured, which the caller's catch turns into the error toast.
        Uri uri = FileProvider.getUriForFile(this, "co.welraro.provider", file);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.putExtra(Intent.EXTRA_TEXT, caption);
        // The same MIME type is used for the share intent and for the media scan.
        final String mimeType = getString(R.string.image_mime_type);
        i.setType(mimeType);
        ShareUtils.shareToExternalApps(this, i,
                getResources().getString(R.string.share_receipt_via));
        //Insert the image into the gallery and show it in the list of media files in the gallery
        if (scanFile) {
            // The empty completion callback means nothing waits for the scan to finish.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{mimeType},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        }
    }

    @Override
    public void onCLick(int position) {
        JsonObject jsonObject = new JsonObject();
        JsonArray images = new JsonArray();
        for (String imageUrl : shoppingDetail.getImages()) {
            images.add(imageUrl);
        }
        jsonObject.add("images", images);
        // Opens the full-screen image viewer on all product images, starting at the tapped page.
        MultiImageViewActivity.launch(ShoppingDetailActivity.this, (ArrayList<String>) shoppingDetail.getImages(), position);
    }
}
