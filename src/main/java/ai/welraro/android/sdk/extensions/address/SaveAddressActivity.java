/*
 * Screen for creating or editing one saved address. It fills a form from the Address passed in the
 * intent, or from a blank one with id 0, and lets the user choose Home, Work or a custom tag and
 * pick a map location. The working Address is kept in the address field. validateInput copies the
 * form into it, and onActivityResult swaps in the map pick while keeping the id. Before saving
 * through AddressHelper.addAddress, onSaveButtonClicked asks AddressDao whether the nickname is
 * already taken and may raise a dialog, whose answers come back through onClick. A successful save
 * returns the nickname and the displayable address as an OK result and finishes the screen.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.extensions.ColorResources;
import ai.welraro.android.sdk.extensions.IdResources;
import ai.welraro.android.sdk.extensions.LayoutResources;
import ai.welraro.android.sdk.extensions.StringResources;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.extensions.cache.AddressDao;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.SimpleTextWatcher;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;

public class SaveAddressActivity extends SdkBaseActivity
        implements DialogInterface.OnClickListener {

    /**
     * Request code passed to SelectAddressActivity. onActivityResult does not compare it.
     */
    private static final int REQUEST_CODE_ADDRESS_MAP = 1;
    private TextView pickLocationLabel;
    private EditText otherTagField;
    private TextInputEditText addressField, pincodeField, flatField, landmarkField;
    private Button homeButton, workButton, otherButton;
    private LinearLayout otherTagContainer;
    private RelativeLayout mapPreviewHolder;
    private AlertDialog progressDialog;
    /**
     * Nickname the address had when the screen opened, or empty for an untagged address. It
     * decides which nickname-clash dialog appears and what that dialog's positive button does.
     */
    private String originalTag = "";
    private Address address;
    /**
     * Holds "Home" or "Work" when one of those buttons is selected. It is null while Other is
     * selected, so the nickname must then come from otherTagField.
     */
    private String tag;
    /**
     * Blocks a second save while a request is in flight. Both callback paths in saveAddress clear
     * it.
     */
    private boolean saving = false;


    /**
     * The address extra is optional. With a null code the screen starts normally and no result is
     * delivered; otherwise it is started for a result under that code.
     */
    public static void start(Activity activity, Address address, Integer code) {
        Intent saveAddressActivity = new Intent(activity, SaveAddressActivity.class);
        if (address != null) {
            saveAddressActivity.putExtra("intent_extra_key_address", address);
        }
        if (code != null) {
            activity.startActivityForResult(saveAddressActivity, code);
        } else {
            activity.startActivity(saveAddressActivity);
        }

    }

    public static void start(Activity activity, Integer code) {
        start(activity, null, code);
    }

    private void showProgress(String message) {
        progressDialog = UIUtils.showProgressDialog(this, message, false);
    }

    /**
     * Builds a static-map image request for the given coordinate strings and loads it into the
     * preview. On success the background is cleared, and on error the no-location colour shows
     * instead.
     */
    private void loadMapPreview(String latitude, String longitude) {
        String url = "http://maps.googleapis.com/maps/api/staticmap?center= &size=656x160&zoom=17&markers=scale:2|color:red|"
                + latitude + "," + longitude;
        final ImageView preview = (ImageView) findViewById(IdResources.img_map_preview);
        ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
        requestBuilder.setTag(url);
        ImageLoader.downloadInto(preview, requestBuilder.build(), new AsyncListener<Drawable>() {
            @Override
            public void onResponse(Drawable obj) {
                preview.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onError(WelraroException he) {
                preview.setBackgroundColor(
                        androidx.core.content.ContextCompat.getColor(SaveAddressActivity.this, ColorResources.welraro_address_no_location_bg));
            }
        });
    }

    private void onAddressSaved(Address address) {
        // The prompt depends on the id of the screen's working address: id 0 shows the save
        // message and any other id shows the edit message.
        Toast.makeText(this, this.address.getId() == 0 ? StringResources.welraro_save_success_prompt
                : StringResources.welraro_edit_success_prompt, Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra("intent_extra_key_address_nickname", address.getNickName());
        data.putExtra("intent_extra_key_displayable_address", address.getDisplayableAddress());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(SaveAddressActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the views, applies the character filter to the four free-text fields and ties the
     * location picker to the flat field. It then prefills the form from the working address, which
     * onCreate never leaves null.
     */
    private void bindViews() {
        // Rejects input containing surrogate or symbol characters, such as emoji
        InputFilter invalidCharRemovalFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Any surrogate or OTHER_SYMBOL character in the inserted range rejects the whole
                // insertion, because returning an empty string replaces it. Pasting "ab" followed
                // by an emoji inserts nothing at all, while returning null keeps plain input as
                // typed.
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));

                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };

        addressField = (TextInputEditText) findViewById(IdResources.address_et);
        addressField.setFilters(new InputFilter[]{invalidCharRemovalFilter});
        flatField = (TextInputEditText) findViewById(IdResources.flat_et);
        flatField.setFilters(new InputFilter[]{invalidCharRemovalFilter});
        landmarkField = (TextInputEditText) findViewById(IdResources.landmark_et);
        landmarkField.setFilters(new InputFilter[]{invalidCharRemovalFilter});
        otherTagField = (EditText) findViewById(IdResources.other_tag_et);
        otherTagField.setFilters(new InputFilter[]{invalidCharRemovalFilter});
        // The pincode field gets no character filter. Its only check is the length test in
        // validateInput.
        pincodeField = (TextInputEditText) findViewById(IdResources.pincode_et);
        otherTagContainer = (LinearLayout) findViewById(IdResources.other_tag_et_container);
        homeButton = (Button) findViewById(IdResources.address_home_button);
        workButton = (Button) findViewById(IdResources.address_work_button);
        otherButton = (Button) findViewById(IdResources.address_other_button);
        pickLocationLabel = (TextView) findViewById(IdResources.lebel_pick_your_location);
        // Picking a location stays off until the flat field has text; see the watcher below.
        pickLocationLabel.setEnabled(false);
        mapPreviewHolder = (RelativeLayout) findViewById(IdResources.linearLayout_map_preview_Holder);
        flatField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty flat text enables the label and the map preview, and clearing the
                // field disables both again.
                if (s.length() > 0) {
                    pickLocationLabel.setEnabled(true);
                    mapPreviewHolder.setClickable(true);
                } else {
                    mapPreviewHolder.setClickable(false);
                    pickLocationLabel.setEnabled(false);
                }
            }
        });
        if (address != null) {
            // With no formatted address the field is hidden. The user must then pick a location on
            // the map, which makes the field visible again.
            if (!ValidationUtils.notNullNonEmpty(address.getFormattedAddress())) {
                addressField.setVisibility(View.GONE);
            }
            addressField.setText(address.getFormattedAddress());
            flatField.setText(address.getFlatNo());
            landmarkField.setText(address.getLandmark());
            pincodeField.setText(address.getPincode());

            if (address.getNickName() != null) {
                originalTag = address.getNickName();
                tag = address.getNickName();

                resetTagButtons();

                // The match is exact and case-sensitive. "Home" and "Work" select their buttons,
                // and any other nickname, such as "home", is shown as a custom tag in the Other
                // field.
                switch (address.getNickName()) {
                    case "Home":
                        homeButton.setSelected(true);
                        break;

                    case "Work":
                        workButton.setSelected(true);
                        break;

                    default:
                        otherButton.setSelected(true);
                        otherTagContainer.setVisibility(View.VISIBLE);
                        otherTagField.setText(address.getNickName());
                        break;
                }
            }
            if (address.getLatitude() != null) {
                loadMapPreview(address.getLatitude(), address.getLongitude());
            }
        }
    }

    /**
     * The progress dialog is dismissed on every path. A false result and a failure both end in the
     * same generic error toast, and only true leads to onAddressSaved.
     */
    private void saveAddress(final Address addressToSave) {
        saving = true;
        showProgress(addressToSave.getId() == 0 ? "Saving your address"
                : "Updating your address");

        AddressHelper.addAddress(addressToSave, new Callback<Boolean>() {
            @Override
            public void success(Boolean result) {
                saving = false;
                if (result) {
                    onAddressSaved(addressToSave);
                } else {
                    showToast(getString(StringResources.welraro_oops));
                }
                dismissProgress();
            }

            @Override
            public void failure(WelraroException he) {
                saving = false;
                dismissProgress();
                showToast(getString(StringResources.welraro_oops));
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure focuses its field, shows an error and
     * returns false. The order is: flat text, the area (flagged on the pick-location label while
     * the address field is hidden, otherwise on the field), a trimmed pincode of exactly six
     * characters, and finally a tag. Only after every check passes is the form copied into the
     * working address.
     */
    private boolean validateInput() {
        if (flatField.getText() == null || flatField.getText().toString().trim().isEmpty()) {
            flatField.requestFocus();
            flatField.setError(getResources().getString(StringResources.welraro_error_details_missing));
            return false;
        } else if (addressField.getVisibility() != View.VISIBLE
                && addressField.getText().toString().trim().isEmpty()) {
            pickLocationLabel.setFocusableInTouchMode(true);
            pickLocationLabel.requestFocus();
            pickLocationLabel
                    .setError(getResources().getString(StringResources.welraro_error_area_missing));
            return false;
        } else if (addressField.getVisibility() == View.VISIBLE
                && addressField.getText().toString().trim().isEmpty()) {
            addressField.requestFocus();
            addressField
                    .setError(getResources().getString(StringResources.welraro_error_area_missing_wrong));
            return false;
        } else if (pincodeField.getText().toString().trim().isEmpty()
                || pincodeField.getText().toString().trim().length() != 6) {
            pincodeField.requestFocus();
            pincodeField.setError(getResources().getString(StringResources.welraro_error_pincode_invalid));
            return false;
        } else if (tag == null && otherTagField.getText().toString().trim().isEmpty()) {
            findViewById(IdResources.address_other_button).performClick();
            otherTagField.setError(getResources().getString(StringResources.welraro_error_details_missing));
            return false;
        }

        if (address != null) {
            // Non-empty custom text takes priority over the preset tag. onSelectAddressTag
            // therefore clears this field whenever Home or Work is chosen.
            if (!otherTagField.getText().toString().trim().isEmpty()) {
                address.setNickName(otherTagField.getText().toString().trim());
            } else {
                address.setNickName(tag);
            }

            String flatString = cleanAddressText(flatField.getText().toString().trim());
            String fullAddress = cleanAddressText(addressField.getText().toString().trim());
            String landmarkString = cleanAddressText(landmarkField.getText().toString().trim());

            address.setFlatNo(flatString);
            // Area and formatted address both receive the same cleaned text from the address
            // field.
            address.setArea(fullAddress);
            address.setFormattedAddress(fullAddress);
            address.setLandmark(landmarkString);
            address.setPincode(pincodeField.getText().toString().trim());
            hideKeyboard();
        }

        return true;
    }

    /**
     * A single left-to-right pass turns each ",," into "," and then drops one trailing comma.
     * "12,,Main St," becomes "12,Main St", but "a,,,b" only shrinks to "a,,b".
     */
    private String cleanAddressText(String text) {
        text = text.replace(",,", ",");
        if (text.endsWith(",")) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

    private void dismissProgress() {
        UIUtils.dismissProgressDialog(this, progressDialog);
    }

    private void setupToolbar() {
        androidx.appcompat.widget.Toolbar welraroToolbar = (androidx.appcompat.widget.Toolbar) findViewById(IdResources.toolbar);
        welraroToolbar.setTitle("Add Address");
        setSupportActionBar(welraroToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Clears all three tag buttons so that exactly one can be selected afterwards.
     */
    void resetTagButtons() {
        homeButton.setSelected(false);
        workButton.setSelected(false);
        otherButton.setSelected(false);
    }

    /**
     * Needs a network connection. When the working address has coordinates, the map opens at them
     * with the formatted address; otherwise it opens with no starting point. Both coordinate
     * strings must parse as doubles.
     */
    public void getLocationFromMap(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (address != null && address.getLatitude() != null && !address.getLongitude().trim().isEmpty()) {
                SelectAddressActivity.start(this, REQUEST_CODE_ADDRESS_MAP,
                        new LatLng(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude())),
                        address.getFormattedAddress());
            } else {
                SelectAddressActivity.start(this, REQUEST_CODE_ADDRESS_MAP, null, null);
            }
        } else {
            Toast.makeText(this, StringResources.no_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not compared. Any OK result carrying the query extra replaces the address
        // being edited with the returned one, keeping the edited address's id.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("intent_extra_query_result")) {
            Address picked = (Address) data.getParcelableExtra("intent_extra_query_result");
            // The picked address takes over the edited address's id, so a later save still updates
            // the same record rather than creating a new one.
            picked.setId(address.getId());
            address = picked;
            if (address.getLatitude() != null) {
                loadMapPreview(address.getLatitude(), address.getLongitude());
            }
            // Showing the address field and hiding the label means validateInput now checks the
            // visible field for the area.
            addressField.setVisibility(View.VISIBLE);
            addressField.setText(address.getFormattedAddress());
            pincodeField.setText(address.getPincode());
            pickLocationLabel.setVisibility(View.GONE);

            landmarkField.requestFocus();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A positive answer saves only when the screen opened without a nickname; that is the
        // "replace?" dialog's Yes. Otherwise it is the "choose a new tag" dialog's OK, which
        // brings the custom tag field forward. A negative answer also brings that field forward
        // and closes the dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (originalTag.isEmpty()) {
                    saveAddress(address);
                    break;
                } else {
                    otherTagField.setVisibility(View.VISIBLE);
                    otherTagField.requestFocus();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                otherTagField.setVisibility(View.VISIBLE);
                otherTagField.requestFocus();
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the base activity asks for it, setup stops before any layout is set or any view is
        // bound.
        if (shouldReturnFromOnCreate()) {
            return;
        }

        setContentView(LayoutResources.welraro_activity_save_address);
        address = getIntent().getParcelableExtra("intent_extra_key_address");
        // A missing extra gives a blank Address with id 0, which later leads to a create call
        // rather than an update.
        if (address == null) {
            address = new Address();
        }

        bindViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the network check, the in-flight guard and validateInput, which also fills the working
     * address. It then asks AddressDao for another address with the same nickname, passing this
     * address's id as text, and treats a non-zero result as a clash. A clash only matters when the
     * nickname differs from originalTag.
     */
    public void onSaveButtonClicked(View view) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!saving && validateInput()) {
                String currentTag = address.getNickName();
                int addressID = AddressDao.findIdByNickname(currentTag, String.valueOf(address.getId()));
                if (!currentTag.equals(originalTag) && addressID != 0) {

                    String htmlMessage = "<b>" + address.getNickName();
                    AlertDialog.Builder builder;
                    // Example: a new address tagged "Home" while another "Home" exists gets a
                    // Yes/No replace dialog. Renaming an existing "Home" address to "Work" while a
                    // "Work" exists gets an OK-only dialog asking for a new tag.
                    if (originalTag.isEmpty()) {
                        builder = new AlertDialog.Builder(this);
                        builder.setMessage(StringUtils.fromHtml(htmlMessage + "</b> already exist."
                                + " Do you wish to replace ?"));
                        builder.setPositiveButton("Yes", this);
                        builder.setNegativeButton("No", this);
                    } else if (address.getNickName().equals(originalTag)) {
                        return;
                    } else {
                        builder = new AlertDialog.Builder(this);
                        builder.setMessage(StringUtils.fromHtml(htmlMessage + "</b> already exist."
                                + " Please choose a new Tag."));
                        builder.setPositiveButton("OK", this);
                    }
                    builder.show();
                    return;
                }
                saveAddress(address);
            }
        } else {
            Toast.makeText(this, StringResources.no_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Home and Work hide the custom tag container and clear its text, so the preset tag is what
     * validateInput uses. Other shows the container and sets tag to null, so the nickname must
     * then be typed.
     */
    public void onSelectAddressTag(View view) {

        int id = view.getId();

        if (id == IdResources.address_home_button) {
            if (otherTagContainer.getVisibility() != View.GONE) {
                otherTagContainer.setVisibility(View.GONE);
            }
            tag = "Home";
            hideKeyboard();
            otherTagField.setText("");
            resetTagButtons();
            homeButton.setSelected(true);
        } else if (id == IdResources.address_work_button) {
            if (otherTagContainer.getVisibility() != View.GONE) {
                otherTagContainer.setVisibility(View.GONE);
            }
            tag = "Work";
            hideKeyboard();
            otherTagField.setText("");
            resetTagButtons();
            workButton.setSelected(true);
        } else if (id == IdResources.address_other_button) {
            resetTagButtons();
            otherButton.setSelected(true);
            otherTagContainer.setVisibility(View.VISIBLE);
            otherTagField.requestFocus();
            tag = null;
        }
    }
}
