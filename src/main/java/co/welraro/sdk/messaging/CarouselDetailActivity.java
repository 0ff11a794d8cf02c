/*
 * Shows a single shopping item in full: an image pager with a page indicator, the title, a price
 * or subtitle, a description and a call-to-action button. Each of the three launch helpers packs
 * its input into the intent differently, and onCreate tells them apart by which extras are
 * present: a bundle holding a parcelable payload, a JSON string, or a deeplink URL that the
 * presenter resolves. The presenter then drives the screen through the CarouselPresenter.View
 * callbacks. Sharing runs from the menu through a storage permission check and the presenter to a
 * JPEG saved in the public pictures folder. A CTA tap either opens a web page or returns a
 * RESULT_OK intent to the launching MessagingActivity.
 */
package co.welraro.sdk.messaging;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.ShareAdapter;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.messaging.carousel.CarouselPresenter;
import co.welraro.sdk.messaging.carousel.CarouselPresenterImpl;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.MessageBasedPayload;
import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.PermissionUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.widget.SDKInfiniteViewPagerIndicator;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CarouselDetailActivity contains the product's image, title, price and description.
 */
public class CarouselDetailActivity extends WelraroActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, CarouselPresenter.View {

    static AlertDialog mAlertDialog;
    /**
     * Request code for the storage permission asked for before sharing; onRequestPermissionsResult
     * only handles results carrying this code.
     */
    private static final int REQUEST_CODE_SHARE = 3;
    private static final String[] perms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Source label passed to the CTA analytics event so these taps can be told apart from taps
     * elsewhere.
     */
    private static final String CTA_TAPPED_ANALYTICS_SOURCE = "Carousel_Detailed_View";

    /**
     * Index of this item in the carousel it was opened from; it is sent back as the
     * "CarouselPosition" extra and logged with CTA taps.
     */
    private int carouselPosition = 0;

    private ViewPager mViewPager;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mDescription;
    private Button mCTA;
    private Toolbar toolbar;
    private CarouselDetailAdapter mAdapter;
    private ShoppingDefaultPayload data;
    private JsonObject object;
    private CarouselPresenter carouselPresenter;
    private Intent intent;
    private int businessId;
    private SDKInfiniteViewPagerIndicator infinitePagerIndicator;
    private LinearLayout mPagerIndicator;

    public static void launch(final Context context, final String jsonObjectString, final
    int businessId, final View transitionImage, final int position) {
        // The context is cast to MessagingActivity below, so this variant only works when launched
        // from that activity; the item travels as a JSON string that onCreate parses with Gson.
        Intent intent = new Intent(context, CarouselDetailActivity.class);
        intent.putExtra("data", jsonObjectString);
        intent.putExtra("businessId", businessId);
        intent.putExtra("position", position);

        ((MessagingActivity) context).startActivityForResult(intent, MessagingActivity.REQUEST_CAROUSEL_DETAIL);
    }

    public static void launch(final Activity activity, final ShoppingDefaultPayload shoppingDefaultPayload,
                              final int businessId, final int position) {
        // The payload, business id and position are nested in a Bundle stored under "bundle",
        // which onCreate checks before any other extras.
        Intent intent = new Intent(activity, CarouselDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", shoppingDefaultPayload);
        bundle.putInt("businessId", businessId);
        bundle.putInt("position", position);
        intent.putExtra("bundle", bundle);

        activity.startActivityForResult(intent, MessagingActivity.REQUEST_CAROUSEL_DETAIL);

    }

    public static void launch(final Activity activity, String deeplinkURL, final int businessId) {
        // No item data is sent, only the URL, so onCreate falls through to the branch that has the
        // presenter fetch the item.
        Intent intent = new Intent(activity, CarouselDetailActivity.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("url", deeplinkURL);
        activity.startActivityForResult(intent, MessagingActivity.REQUEST_CAROUSEL_DETAIL);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features such as activity transitions must be requested before any content is
        // set, so this runs ahead of super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            Fade fade = new Fade();
            getWindow().setEnterTransition(fade);
            getWindow().setExitTransition(new Fade());
        }

        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_carousel_detail);
        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.carousel_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mTitle = (TextView) findViewById(R.id.carousel_content_title);
        mPrice = (TextView) findViewById(R.id.carousel_content_price);
        mDescription = (TextView) findViewById(R.id.carousel_content_description);
        mCTA = (Button) findViewById(R.id.carousel_content_cta);
        mViewPager = (ViewPager) findViewById(R.id.carousel_view_pager);
        mPagerIndicator = (LinearLayout) findViewById(R.id.carousel_page_indicator_container);
        // Default position from the top-level extras; the bundle branch below overrides it with
        // the bundled position and falls back to this value when that is absent.
        carouselPosition = getIntent().getIntExtra("position", 0);
        carouselPresenter = new CarouselPresenterImpl(this);

        // Branch order matters: the parcelable bundle wins, then the JSON string, and only when
        // both are absent is the deeplink used.
        Bundle b = intent.getBundleExtra("bundle");
        if (b != null) {
            data = b.getParcelable("data");
            carouselPosition = b.getInt("position", carouselPosition);
            carouselPresenter.setShoppingData(data);
            businessId = b.getInt("businessId");
        } else if (intent.getStringExtra("data") != null) {
            // The JSON launcher passes the item as a JSON string, in the shape the carousel rows
            // parse into a payload.
            data = new Gson().fromJson(intent.getStringExtra("data"), ShoppingDefaultPayload.class);
            // -1 marks a missing business id; the CTA click later looks the business up with
            // whatever value ends up here.
            businessId = intent.getIntExtra("businessId", -1);
            carouselPresenter.setShoppingData(data);
        } else {
            // When the intent carries none of the three kinds of extras, this branch runs with a
            // null URL.
            String deeplinkURL = intent.getStringExtra("url");
            businessId = intent.getIntExtra("businessId", -1);
            carouselPresenter.fetchChatAndStore(deeplinkURL);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        carouselPresenter.resume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.carousel_menu, menu);
        menu.findItem(R.id.carousel_share).setIcon(R.drawable.ic_share);
        return true;
    }

    /**
     * Sets up the image pager and its page indicator
     *
     * @param data This is the Shopping data which we received from the view
     */
    public void updateViewPager(final ShoppingDefaultPayload data) {
        // The indicator is sized from the image count, so a payload with three images gets three
        // dots.
        infinitePagerIndicator = new SDKInfiniteViewPagerIndicator(this, mPagerIndicator, data.getImages().size());
        infinitePagerIndicator.setupPageIndicator();
        // Old listeners are removed first so that repeated calls (one per populateView) do not
        // stack several indicators on the same pager.
        mViewPager.clearOnPageChangeListeners();
        mAdapter = new CarouselDetailAdapter(getSupportFragmentManager(), data.getImages());
        mViewPager.setAdapter(mAdapter);
        // Every refresh resets the pager to the first image.
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(infinitePagerIndicator);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home closes the screen; any other item goes through the storage check, and when the
        // check returns true the share starts at once, otherwise onRequestPermissionsResult
        // resumes it for REQUEST_CODE_SHARE.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (PermissionUtils.checkAndRequestStoragePermission(this, REQUEST_CODE_SHARE)) {
            carouselPresenter.shareClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the currently shown image to the pictures folder and opens the share dialog
     */
    private void downloadAndShareImage(final ShoppingDefaultPayload data) {

        try {
            final ImageView imageView = mAdapter.getImageView();
            // A one-element array lets the anonymous listener below write the bitmap, since
            // captured locals must be effectively final.
            final Bitmap bitmap[] = new Bitmap[1];
            if (imageView.getDrawable() != null) {
                // The drawable shown by the page must be a BitmapDrawable; any other type throws
                // ClassCastException, which the outer catch absorbs.
                bitmap[0] = ((BitmapDrawable) mAdapter.getImageView().getDrawable()).getBitmap();
            } else if (data.getImages().size() > 0) {
                // With no drawable yet, the current page's image is downloaded; once it arrives it
                // is set on the view and this method runs again, now finding a drawable and going
                // on to save it.
                Image.with(imageView).setImageLoadListener(new ImageLoadListener() {
                    @Override
                    public void imageLoadingStarted() {

                    }

                    @Override
                    public void imageLoaded(Bitmap imageBitmap) {
                        bitmap[0] = imageBitmap;
                        if (imageBitmap != null) {
                            imageView.setImageBitmap(imageBitmap);
                            downloadAndShareImage(data);
                        }
                    }

                    @Override
                    public void imageLoadingError() {

                    }

                    @Override
                    public void onLoadCancelled() {

                    }

                }).download(data.getImages().get(mViewPager.getCurrentItem()));
                // Returning here keeps the save steps from running with a null bitmap while the
                // download is pending.
                return;
            }

            // Names follow year-month-day-hour-minute-second, so two saves within the same second
            // use the same name and the second overwrites the first.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            File myDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), Functions.getAppName());
            // mkdir creates only the last folder level and its result is ignored; an existing
            // folder is left as it is.
            myDir.mkdir();
            String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
            String imageFileName = timeStamp + ".jpg";
            File file = new File(myDir, imageFileName);


            FileOutputStream fos = new FileOutputStream(file);
            try {
                // JPEG at quality 100; the finally block closes the stream even if compress
                // throws.
                bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            //Add the image to the gallery
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The same file URI goes both to the media scanner broadcast and to the share dialog.
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            createShareDialog(contentUri);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions,
            final int[] grantResults) {
        if (requestCode == REQUEST_CODE_SHARE) {
            // Exactly one permission is requested, so a grant means a single result equal to
            // PERMISSION_GRANTED.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                carouselPresenter.shareClicked();
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Granted");
            } else if (!ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied_Permanently");

                // Settings are opened unless Preferences reports a first-run rationale state for
                // the key given by this activity's simple class name.
                if (!Preferences.isFirstRunRationale(CarouselDetailActivity.class.getSimpleName())) {
                    UIUtils.openPermissionSettings(this, "Storage");
                }
            } else {
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * This shows the share dialog with the available share options
     *
     * @param uri : This is the uri of the current image to be shared
     */
    private void createShareDialog(final Uri uri) {
        BottomSheetDialog dialog = new BottomSheetDialog(CarouselDetailActivity.this);
        // The layout is inflated through the Activity held in Constants.getContext(), so that
        // global context must be an Activity at this point.
        View view = ((Activity) Constants.getContext()).getLayoutInflater().inflate(R.layout.dialog_share, null);
        dialog.setContentView(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_share);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(CarouselDetailActivity.this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        ShareAdapter shareAdapter = new ShareAdapter(mContext, "Carousel_Detail");

        // The share text and URI are static fields of ShareAdapter, so they must be set before the
        // adapter is attached and are seen by every ShareAdapter instance.
        ShareAdapter.WELRARO_SHARE_TEXT = carouselPresenter.getShareString();
        ShareAdapter.mUri = uri;
        shareAdapter.setImageSharing(true);
        recyclerView.setAdapter(shareAdapter);
        ((in.raveesh.customtype.TextView) view.findViewById(R.id.shareDialog_title)).setText("Share Product");
        dialog.show();

    }

    @Override
    public void hideProgressbar() {
        // hideProgressbar and showProgressBar are exact opposites: content and CTA are visible
        // exactly when the progress container is gone.
        findViewById(R.id.carousel_content).setVisibility(View.VISIBLE);
        mCTA.setVisibility(View.VISIBLE);
        findViewById(R.id.carousel_progress_cont).setVisibility(View.GONE);

    }

    @Override
    public void showProgressBar() {
        findViewById(R.id.carousel_content).setVisibility(View.GONE);
        mCTA.setVisibility(View.GONE);
        findViewById(R.id.carousel_progress_cont).setVisibility(View.VISIBLE);

    }


    /**
     * Fills the title, price, images, description and the CTA of the product
     *
     * @param data This is the Shopping data which we received from the view
     */
    @Override
    public void populateView(final ShoppingDefaultPayload data) {

        // An empty title removes the view entirely rather than leaving blank space.
        if (!TextUtils.isEmpty(data.getTitle())) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(data.getTitle());
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getPrice())) {
            mPrice.setVisibility(View.VISIBLE);
            // The price takes precedence over the subtitle and gets an emoji shortcode prefix; a
            // price of "499" becomes ":rupee_mono:  499", which EmojiLoader renders with the
            // currency glyph.
            String emojiPrice = ":rupee_mono:  " + data.getPrice();

            EmojiLoader.loadWelraroEmojiText(mPrice, emojiPrice);
        } else if (!TextUtils.isEmpty(data.getSubTitle())) {
            mPrice.setVisibility(View.VISIBLE);
            EmojiLoader.loadWelraroEmojiText(mPrice, data.getSubTitle());

        } else {
            mPrice.setVisibility(View.GONE);
        }

        updateViewPager(data);


        mCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The business is looked up at click time from businessId and is used by both
                // branches and the analytics call below.
                Business business = BusinessTable.get(businessId);
                // The actionable path is taken when the message is empty or any actionables list
                // exists, even an empty one; only the first actionable is used, and its payload
                // must be a MessageBasedPayload.
                if (TextUtils.isEmpty(data.getMessage()) || data.getActionables() != null) {
                    if (data.getActionables() != null && data.getActionables().size() > 0) {
                        Actionable action = data.getActionables().get(0);
                        MessageBasedPayload messageBasedPayload = (MessageBasedPayload) action.getPayload();
                        Intent intent = new Intent(CarouselDetailActivity.this, MessagingActivity.class);
                        intent.putExtra(BusinessTable.ID_DATABASE, business.getId());
                        intent.putExtra("CTA_TITLE", action.getActionableText());
                        intent.putExtra("question", messageBasedPayload.getGogoMessage());
                        intent.putExtra("Where", "Carousel_Detail");
                        if (!TextUtils.isEmpty(messageBasedPayload.getLink())) {
                            intent.putExtra("LINK", messageBasedPayload.getLink());
                        }
                        intent.putExtra("CarouselPosition", carouselPosition);
                        // setResult before finish hands this intent to MessagingActivity's result
                        // handler under REQUEST_CAROUSEL_DETAIL.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else {
                    // A message that matches a web URL opens in a browser and this screen stays
                    // open; any other message becomes the question sent back to the chat.
                    if (Patterns.WEB_URL.matcher(data.getMessage()).matches()) {
                        Functions.launchWebpage(CarouselDetailActivity.this, data.getMessage());
                    } else {
                        Intent intent = new Intent(CarouselDetailActivity.this, MessagingActivity.class);
                        intent.putExtra(BusinessTable.ID_DATABASE, business.getId());
                        intent.putExtra("CTA_TITLE", data.getCta());
                        intent.putExtra("question", data.getMessage());
                        if (!TextUtils.isEmpty(data.getLink())) {
                            intent.putExtra("LINK", data.getLink());
                        }
                        intent.putExtra("Where", "Carousel_Detail");
                        intent.putExtra("CarouselPosition", carouselPosition);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                // Logged on every tap, whichever branch ran.
                AnalyticsUtils.logCarouselCtaTapped(CTA_TAPPED_ANALYTICS_SOURCE, carouselPosition, business.getName());

            }
        });

        // When no CTA text is set, the label comes from the first actionable, so that case needs a
        // non-null, non-empty actionables list, because get(0) is called.
        if (!TextUtils.isEmpty(data.getCta())) {
            mCTA.setText(data.getCta());
        } else {
            if (!TextUtils.isEmpty(data.getActionables().get(0).getActionableText())) {
                mCTA.setText(data.getActionables().get(0).getActionableText());
            }
        }


        // An empty description leaves the view with whatever text it already had.
        if (!TextUtils.isEmpty(data.getDescription())) {
            mDescription.setText(data.getDescription());
        }


    }

    @Override
    public void onShareClick(ShoppingDefaultPayload data) {
        // The presenter hands the payload back here after shareClicked, and the image save and
        // share flow starts from this point.
        this.downloadAndShareImage(data);

    }
}
