/*
 * Collects the buyer's name, email, phone, delivery address and payment type, and hands every
 * decision to a ShippingPresenter through the ShippingPresenter.View callbacks it implements.
 * onCreate reads the launch extras, builds the presenter and asks it to fill the form. Showing an
 * address disables continue and asks the presenter whether COD is allowed for its pincode; the
 * answer arrives in changeCODStatus, which picks a payment option and enables continue again.
 * Continue passes the typed fields to processInfo. The outcome then either opens a redirect page,
 * starts online payment, or finishes the screen with RESULT_CANCELED, and returning results are
 * handled in onActivityResult.
 */
package co.welraro.sdk.shopping.shipping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Address;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.shopping.Sku;
import co.welraro.sdk.payment.PaymentHelper;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.utils.chromeCustomTabs.CustomTabs;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

public class ShippingDetailsActivity extends WelraroActivity implements ShippingPresenter.View {

    /**
     * Intent extra keys shared by launch and onCreate; each value put in launch is read back under
     * the same key.
     */
    private static final String TITLE = "title";
    private static final String PRICE = "price";
    private static final String SKU = "sku";
    private static final String NOTE_MESSAGE = "note_message";
    private static final String IMAGE_URL = "image_url";
    private static final String OPTION_TITLE = "option_title";
    private static final String PRODUCT_ID = "product_id";
    private static final String API_KEY = "api_key";
    /**
     * Request code for the payment flow started in proceedToPayOnline; when a result with it comes
     * back, onActivityResult finishes this screen.
     */
    private static final int REQUEST_CODE_PAYMENT = 11;
    /**
     * Sent as true in the local broadcast from goToAddressesPage.
     */
    public static final String ADDRESS_EXTRA = "address_extra";
    /**
     * Public request code; for a RESULT_OK result carrying it, onActivityResult reads an Address
     * from the query_result extra and hands it to the presenter.
     */
    public static final int REQUEST_SHIPPING_ADDRESS = 10;

    /**
     * Packs every argument into extras and starts this screen for a result under request code
     * 2001. The context is cast to Activity, so it must be one; the result set here with setResult
     * before finishing goes back to that activity.
     */
    public static void launch(Context context, String title, String price, String options,
                              String imageUrl, String noteMessage, Sku sku,
                              String productId, String apiKey) {
        Intent intent = new Intent(context,ShippingDetailsActivity.class);
        intent.putExtra(TITLE,title);
        intent.putExtra(PRICE,price);
        intent.putExtra(SKU,sku);
        intent.putExtra(OPTION_TITLE,options);
        intent.putExtra(IMAGE_URL,imageUrl);
        intent.putExtra(NOTE_MESSAGE,noteMessage);
        intent.putExtra(PRODUCT_ID,productId);
        intent.putExtra(API_KEY, apiKey);
        ((Activity) context).startActivityForResult(intent, 2001);
    }

    private TextView tv_addressTitle,
            tv_addressDetails,
            tv_skuTitle,
            tv_skuOption,
            tv_skuPrice,
            tv_addressLabel;

    private ImageView iv_skuPreview;
    private RadioButton rb_cod,rb_payNow;
    private ProgressBar pb_paymentLoading;

    private EditText et_name,
            et_emailAddress,
            et_phoneNumber;

    private TextInputLayout til_name,
            til_email,
            til_phoneNumber;

    private Button btn_continue,btn_changeAddress, btn_addAddress;
    private View pb_loading;
    /**
     * Whether COD is allowed for the current address. It starts true and is overwritten by each
     * changeCODStatus call; updateInteraction reads it so that unlocking the form does not enable
     * COD for an address that lacks it.
     */
    private boolean codAvailable = true;

    private ShippingPresenter shippingPresenter;


    /**
     * Bound in onStart and unbound in onStop, so the tabs service connection follows the visible
     * lifetime of the screen; launchCustomTabs opens the redirect page through it.
     */
    CustomTabs customTabs;

    /**
     * WelraroActivity's two-argument onCreate is called instead of the framework one, so lint's
     * missing-super-call check is suppressed here.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,this);
        setContentView(R.layout.activity_shipping_details);

        String title = getIntent().getStringExtra(TITLE);
        String price = getIntent().getStringExtra(PRICE);
        String optionTitle = getIntent().getStringExtra(OPTION_TITLE);
        String imageUrl = getIntent().getStringExtra(IMAGE_URL);
        String noteMessage = getIntent().getStringExtra(NOTE_MESSAGE);
        String productId = getIntent().getStringExtra(PRODUCT_ID);
        String apiKey = getIntent().getStringExtra(API_KEY);
        Sku sku = getIntent().getParcelableExtra(SKU);
        // Order matters here. Views are looked up before the presenter exists because getUserInfo
        // calls straight back into the setters that use them. The product id and API key are set
        // before getUserInfo because showing a saved address starts the COD check, which puts both
        // into its request.
        customTabs = new CustomTabs();
        initializeViews();
        shippingPresenter = new ShippingPresenterImpl(this, sku, title, price, optionTitle,
                imageUrl, noteMessage);
        shippingPresenter.setProductId(productId);
        shippingPresenter.setApiKey(apiKey);
        shippingPresenter.getUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        customTabs.bindTabsServiceToWarmUp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        customTabs.unbindTabsService(this);
    }

    private void initializeViews() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Shipping Details");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        et_name = (EditText) findViewById(R.id.name);
        et_emailAddress = (EditText) findViewById(R.id.email);
        et_phoneNumber = (EditText) findViewById(R.id.number);
        tv_addressDetails = (TextView) findViewById(R.id.address_details);
        tv_addressTitle = (TextView) findViewById(R.id.address_title);
        tv_addressLabel = (TextView) findViewById(R.id.delivery_address_label);
        btn_addAddress = (Button) findViewById(R.id.add_address);
        btn_addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shippingPresenter.addAddress();
                AnalyticsUtils.logShippingDetailActivity("Add_Address_Tapped", "-1");
            }
        });
        btn_changeAddress = (Button) findViewById(R.id.change_address);
        btn_changeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shippingPresenter.changeAddress();
                AnalyticsUtils.logShippingDetailActivity("Change_Address_Tapped", "-1");
            }
        });
        iv_skuPreview = (ImageView) findViewById(R.id.preview);
        tv_skuTitle = (TextView) findViewById(R.id.sku_title);
        tv_skuOption = (TextView) findViewById(R.id.option_details);
        tv_skuPrice = (TextView) findViewById(R.id.final_price);

        rb_cod = (RadioButton) findViewById(R.id.cod);
        // Each radio listener acts only when its button becomes checked, so switching the payment
        // type reports one choice to the presenter rather than one per button.
        rb_cod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    shippingPresenter.setPaymentType(ShippingPresenter.COD);
                    AnalyticsUtils.logShippingDetailActivity("Payment_Type_Selected", "COD");
                }
            }
        });
        rb_payNow = (RadioButton) findViewById(R.id.pay_now);
        rb_payNow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    shippingPresenter.setPaymentType(ShippingPresenter.PAY_NOW);
                    AnalyticsUtils.logShippingDetailActivity("Payment_Type_Selected", "Online");
                }
            }
        });

        btn_continue = (Button) findViewById(R.id.proceed_button);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                String phoneNumber = et_phoneNumber.getText().toString();
                String emailAddress = et_emailAddress.getText().toString();

                // Errors are switched off before validation so that only messages from this
                // attempt remain; setError in the presenter's callbacks turns the error display
                // back on for the fields that fail.
                til_phoneNumber.setErrorEnabled(false);
                til_email.setErrorEnabled(false);
                til_name.setErrorEnabled(false);

                shippingPresenter.processInfo(name,emailAddress,phoneNumber);
            }
        });

        // These layouts are assigned after the continue listener that uses them; that works
        // because the listener only runs on a click, after this method has returned.
        til_name = (TextInputLayout) findViewById(R.id.name_container);
        til_email = (TextInputLayout) findViewById(R.id.email_container);
        til_phoneNumber = (TextInputLayout) findViewById(R.id.number_container);

        pb_loading = findViewById(R.id.loading_spinner);
        pb_paymentLoading = (ProgressBar)findViewById(R.id.payment_options_loading);

        // Keeps the keyboard closed when the screen opens, even though the screen holds text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // The toolbar's up arrow is handled the same way as the back button.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            returnValue = true;
        }else{
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void setName(String name) {
        et_name.setText(name);
        // Places the cursor after the prefilled text.
        et_name.setSelection(name.length());
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        // A null number leaves the field as it is.
        if(phoneNumber != null) {
            et_phoneNumber.setText(phoneNumber);
            et_phoneNumber.setSelection(phoneNumber.length());
        }
    }

    @Override
    public void setEmailAddress(String emailAddress) {
        et_emailAddress.setText(emailAddress);
        et_emailAddress.setSelection(emailAddress.length());
    }

    @Override
    public void setUserAddress(String title, String completeAddress) {
        // A non-empty address shows the address block and swaps the add button for the change
        // button.
        if (!TextUtils.isEmpty(completeAddress)) {
            tv_addressLabel.setVisibility(View.VISIBLE);
            tv_addressTitle.setVisibility(View.VISIBLE);
            tv_addressDetails.setVisibility(View.VISIBLE);
            btn_changeAddress.setVisibility(View.VISIBLE);
            btn_addAddress.setVisibility(View.GONE);
            tv_addressDetails.setText(completeAddress);
            if (!TextUtils.isEmpty(title)) {
                tv_addressTitle.setText(title);
            } else {
                // Clears a title left over from a previously shown address.
                tv_addressTitle.setText("");
            }

            // The pincode is the last part of the complete address
            String [] splitDetails = completeAddress.split(", ");
            // Example: Flat 4, Near Park, Main Street, 560001 splits into four parts, and the last
            // part, 560001, is used. Without any ", " separator the whole string is used.
            String pincode = splitDetails[splitDetails.length - 1];
            // Continue stays disabled until the COD answer reaches changeCODStatus, which enables
            // it again.
            setContinueButtonEnabled(false);
            shippingPresenter.checkCODAvailable(pincode);


        } else {
            // With no address, the block is hidden and only the add button is offered; the
            // continue state is left to the caller.
            tv_addressLabel.setVisibility(View.GONE);
            tv_addressTitle.setVisibility(View.GONE);
            tv_addressDetails.setVisibility(View.GONE);
            btn_changeAddress.setVisibility(View.GONE);
            btn_addAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void goToAddressesPage() {
        Intent intent = new Intent();
        intent.setAction(getString(R.string.location_request_receiver_text));
        intent.putExtra(ADDRESS_EXTRA, true);
        // No screen is opened here; the request goes out only as an app-local broadcast whose
        // action comes from a string resource.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void setSkuInfo(String title,
                           String option,
                           String finalPrice,
                           String imageUrl) {
        tv_skuTitle.setText(title);
        tv_skuOption.setText(option);
        // The price string resource formats the final price for display.
        tv_skuPrice.setText(getString(R.string.price,finalPrice));
        // Without an image URL the preview is hidden rather than left empty.
        if(!TextUtils.isEmpty(imageUrl)) {
            Image.with(iv_skuPreview)
                    .setImageLoadListener(new ImageLoadListener() {
                        @Override
                        public void imageLoadingStarted() {
                        }

                        @Override
                        public void imageLoaded(Bitmap bitmap) {
                            iv_skuPreview.setImageBitmap(bitmap);
                        }

                        @Override
                        public void imageLoadingError() {
                            // A failed download shows the error drawable in place of the product
                            // image.
                            iv_skuPreview.setImageResource(R.drawable.ic_error_image_loading);
                        }

                        @Override
                        public void onLoadCancelled() {

                        }
                    })
                    .download(imageUrl);
        } else {
            iv_skuPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNameError(String errorMessage) {
        til_name.setError(errorMessage);
    }

    @Override
    public void setEmailError(String errorMessage) {
        til_email.setError(errorMessage);
    }

    @Override
    public void setPhoneNumberError(String errorMessage) {
        til_phoneNumber.setError(errorMessage);
    }

    @Override
    public void proceedToPayOnline(PaymentSmartAction payNow) {
        // The business comes from the singleton; the payment result comes back under
        // REQUEST_CODE_PAYMENT.
        Business business = WelraroSingleton.INSTANCE.getBusiness();
        PaymentHelper.proceedToPayment(this, business.getName(),
                business.getId(), payNow, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An address result is applied only on RESULT_OK; updateAddress redraws the address, which
        // starts a fresh COD check for its pincode.
        if(requestCode == REQUEST_SHIPPING_ADDRESS) {
            if(resultCode == RESULT_OK) {
                Address address = data.getParcelableExtra("query_result");
                shippingPresenter.updateAddress(address);
            }
        } else if(requestCode == REQUEST_CODE_PAYMENT){
            // Any payment result, whatever its code, closes this screen and reports
            // RESULT_CANCELED to the activity that called launch.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void showProgress() {
        // Locks the form while the COD shipping request is in flight.
        updateInteraction(false);
    }

    /**
     * false hides continue, shows the spinner, and locks the inputs, the payment choice and
     * change-address. true reverses all of this, except that COD stays disabled while it is
     * unavailable for the address. The add-address button is not touched.
     */
    private void updateInteraction(boolean isActive) {
        btn_continue.setVisibility(isActive ? View.VISIBLE : View.GONE);
        pb_loading.setVisibility(isActive ? View.GONE : View.VISIBLE);
        UIUtils.enableViewInteraction(et_name, isActive);
        UIUtils.enableViewInteraction(et_emailAddress, isActive);
        UIUtils.enableViewInteraction(et_phoneNumber, isActive);
        rb_cod.setEnabled(isActive && codAvailable);
        rb_payNow.setEnabled(isActive);
        btn_changeAddress.setEnabled(isActive);
    }

    @Override
    public void showError() {
        // Gives control back to the user before asking them to retry.
        updateInteraction(true);
        Functions.showShortToast(this, "Please Try Again");
    }

    @Override
    public void launchCustomTabs(String redirectUrl) {
        customTabs.launch(this,redirectUrl);
        // The form is unlocked so that it is usable if the user returns from the opened page.
        updateInteraction(true);
    }

    @Override
    public void setContinueButtonEnabled(boolean enabled) {
        // The disabled look comes from swapping the background colour as well as from the enabled
        // flag.
        if(!enabled) {
            btn_continue.setBackgroundColor(ContextCompat.getColor(this, R.color.inactive_slot));
        } else {
            btn_continue.setBackgroundColor(ContextCompat.getColor(this, R.color.color_primary));
        }
        btn_continue.setEnabled(enabled);
    }

    @Override
    public void askAssistantForCOD() {
        // Same exit as after a payment result: the caller gets RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void changeCODStatus(boolean success) {
        // Replaces the payment-option spinner with both radio buttons.
        pb_paymentLoading.setVisibility(View.GONE);
        rb_cod.setVisibility(View.VISIBLE);
        rb_payNow.setVisibility(View.VISIBLE);
        codAvailable = success;
        // Checking a button fires its listener, which passes the type on to the presenter.
        // Example: success false checks pay now, so the presenter's type becomes PAY_NOW and COD
        // stays disabled; success true checks and enables COD.
        rb_cod.setChecked(success);
        rb_cod.setEnabled(success);
        rb_cod.setSelected(success);
        rb_payNow.setChecked(!success);
        // This COD answer is what enables continue again after setUserAddress disabled it.
        setContinueButtonEnabled(true);
    }

    @Override
    public void showPaymentOptionLoading() {
        // Both options are hidden while availability is checked, so neither can be picked before
        // the answer arrives.
        rb_cod.setVisibility(View.GONE);
        rb_payNow.setVisibility(View.GONE);
        pb_paymentLoading.setVisibility(View.VISIBLE);
    }
}
