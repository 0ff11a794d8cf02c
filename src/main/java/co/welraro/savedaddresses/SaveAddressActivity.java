/*
 * Shows a form for adding or editing a saved address: flat, area, landmark, pincode and a Home,
 * Work or custom tag. An address passed in the intent prefills the form. Picking a location on the
 * map replaces the address object with the one returned by SelectAddressActivity. On save, the
 * form is validated and its values are copied into the address. A nickname clash is settled
 * through a dialog, and AddressPresenter does the saving. It calls back onAddressSaved, which may
 * hand the address back to the caller as a result before finishing.
 */
package co.welraro.savedaddresses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.welraro.R;
import co.welraro.presenter.AddressPresenter;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Address;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.widget.image.Image;
import co.welraro.view.contract.AddressView;

import com.google.android.gms.maps.model.LatLng;

public class SaveAddressActivity extends WelraroActivity implements DialogInterface.OnClickListener, View.OnClickListener, AddressView {
    /**
     * Stays empty for an address without a nickname, such as a new one. The save flow and the
     * dialog handler use that to pick between the replace prompt and the choose-another-tag
     * prompt.
     */
    private String previousNickName = "";
    /**
     * "Home" or "Work" when one of those tags is chosen, null when Other is chosen. A null value
     * with empty custom text fails validation.
     */
    private String selectedTag;
    private ImageView homeTagIcon, workTagIcon, otherTagIcon;
    private EditText otherTagEditText;
    private LinearLayout otherTagContainer;
    private TextInputEditText addressEditText, flatEditText, landmarkEditText, pincodeEditText;
    private TextView pickLocationLabel;
    private ProgressDialog progressDialog;
    private RelativeLayout mapPreviewHolder;
    private Address address;
    private AddressPresenter presenter;
    private boolean addressChanged = false;

    /**
     * Both launchers store the launch point under "launch_from". onAddressSaved reads it back, and
     * only points 1, 2 and 5 set a result. The address extra is added only when one is given.
     */
    public static void launch(Context context, Address address, int launchPoint) {
        Intent intent = new Intent(context, SaveAddressActivity.class);
        intent.putExtra("launch_from", launchPoint);
        if (address != null)
            intent.putExtra("intent_key_address", address);
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, Address address, int launchPoint,
            int requestCode) {
        Intent intent = new Intent(activity, SaveAddressActivity.class);
        intent.putExtra("launch_from", launchPoint);
        if (address != null) intent.putExtra("intent_key_address", address);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles both nickname dialogs. With an empty previousNickName the positive button is "Yes"
     * on the replace prompt and saves at once. Otherwise it is "OK" on the choose-a-new-tag
     * prompt, which reopens the custom tag field. "No" also sends the user back to the custom tag
     * field.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (previousNickName.isEmpty()) {
                    presenter.saveAddress(address);
                } else {
                    otherTagEditText.setVisibility(View.VISIBLE);
                    otherTagEditText.requestFocus();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                otherTagEditText.setVisibility(View.VISIBLE);
                otherTagEditText.requestFocus();
                dialog.dismiss();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_save_address);

        // Falls back to an empty Address so bindViews and the save path always have an object to
        // read and fill.
        address = getIntent().getParcelableExtra("intent_key_address");

        if (address == null) {
            address = new Address();
        }

        bindViews();
        setupToolbar();

        presenter = new AddressPresenter();
        presenter.attachView(this);
    }

    private void bindViews() {

        // Rejects surrogate (emoji) and other-symbol characters
        InputFilter locationInputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int type;
                for (int i = start; i < end; i++) {
                    type = Character.getType(source.charAt(i));

                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };


        addressEditText = (TextInputEditText) findViewById(R.id.address_et);
        // setFilters replaces the view's whole filter array, so this filter is the only one on
        // each of these fields. The pincode field gets none.
        addressEditText.setFilters(new InputFilter[]{locationInputFilter});
        flatEditText = (TextInputEditText) findViewById(R.id.flat_et);
        flatEditText.setFilters(new InputFilter[]{locationInputFilter});
        landmarkEditText = (TextInputEditText) findViewById(R.id.landmark_et);
        landmarkEditText.setFilters(new InputFilter[]{locationInputFilter});
        otherTagEditText = (EditText) findViewById(R.id.other_tag_et);
        otherTagEditText.setFilters(new InputFilter[]{locationInputFilter});
        pincodeEditText = (TextInputEditText) findViewById(R.id.pincode_et);
        otherTagContainer = (LinearLayout) findViewById(R.id.other_tag_et_container);
        homeTagIcon = (ImageView) findViewById(R.id.tag_icon_home);
        workTagIcon = (ImageView) findViewById(R.id.tag_icon_work);
        otherTagIcon = (ImageView) findViewById(R.id.tag_icon_other);
        pickLocationLabel = (TextView) findViewById(R.id.lebel_pick_your_location);

        // The map picker stays disabled until the flat field has text; the watcher below toggles
        // it.
        pickLocationLabel.setEnabled(false);

        mapPreviewHolder = (RelativeLayout) findViewById(R.id.linearLayout_map_preview_Holder);

        // These listeners only log which field was tapped; see logFieldClicked.
        flatEditText.setOnClickListener(this);
        addressEditText.setOnClickListener(this);
        landmarkEditText.setOnClickListener(this);
        pincodeEditText.setOnClickListener(this);

        flatEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any non-empty flat text enables both the label and the map preview, and clearing the
            // field disables them again.
            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pickLocationLabel.setEnabled(true);
                    mapPreviewHolder.setClickable(true);
                } else {
                    mapPreviewHolder.setClickable(false);
                    pickLocationLabel.setEnabled(false);
                }
            }
        });

        // address is never null here after onCreate, so this block always runs.
        if (address != null) {
            // The area field is hidden when there is no formatted address yet. validateForm reads
            // this visibility to decide where the missing-area error is shown.
            if (address.mFormattedAddress == null || address.mFormattedAddress.isEmpty()) {
                addressEditText.setVisibility(View.GONE);
            }
            addressEditText.setText(address.mFormattedAddress);
            flatEditText.setText(address.mFlatNo);
            landmarkEditText.setText(address.mLandmark);
            pincodeEditText.setText(address.mPincode);
            if (address.mNickName != null) {
                previousNickName = address.mNickName;
                selectedTag = address.mNickName;
                // Only the exact strings "Home" and "Work" light those icons. Any other nickname
                // is treated as a custom tag and shown in the custom field.
                switch (address.mNickName) {
                    case "Home":
                        resetTagIcons();
                        homeTagIcon.setImageResource(R.drawable.ic_home_selected);
                        break;
                    case "Work":
                        resetTagIcons();
                        workTagIcon.setImageResource(R.drawable.ic_work_selected);
                        break;
                    default:
                        resetTagIcons();
                        otherTagIcon.setImageResource(R.drawable.ic_other_selected);
                        otherTagContainer.setVisibility(View.VISIBLE);
                        otherTagEditText.setText(address.mNickName);
                        break;
                }
            }
            // The preview needs a latitude; without one the map image is not loaded.
            if (address.mLat != null) {
                showMapPreview(address.mLat, address.mLng);
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add Address");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    public void onSelectAddressTag(View v) {
        switch (v.getId()) {
            // Choosing Home or Work clears the custom text. validateForm prefers non-empty custom
            // text over selectedTag, so leftover text would otherwise override the chosen tag.
            case R.id.relative_layout_home_Tag_Holder:
                if (otherTagContainer.getVisibility() != View.GONE) {
                    otherTagContainer.setVisibility(View.GONE);
                }
                selectedTag = "Home";
                hideKeyboard();
                otherTagEditText.setText("");
                resetTagIcons();
                homeTagIcon.setImageResource(R.drawable.ic_home_selected);
                AnalyticsUtils.logAddressActivity("Address_Tag_Selected", "Address_Form", "-1");
                break;

            case R.id.relative_layout_work_Tag_Holder:
                if (otherTagContainer.getVisibility() != View.GONE) {
                    otherTagContainer.setVisibility(View.GONE);
                }
                selectedTag = "Work";
                hideKeyboard();
                otherTagEditText.setText("");
                resetTagIcons();
                workTagIcon.setImageResource(R.drawable.ic_work_selected);
                AnalyticsUtils.logAddressActivity("Address_Tag_Selected", "Address_Form", "-1");
                break;

            case R.id.relative_layout_other_Tag_Holder:
                // A null tag means the nickname must come from the custom field, which is opened
                // and focused here.
                selectedTag = null;
                resetTagIcons();
                otherTagIcon.setImageResource(R.drawable.ic_other_selected);
                otherTagContainer.setVisibility(View.VISIBLE);
                otherTagEditText.requestFocus();
                selectedTag = null;
                AnalyticsUtils.logAddressActivity("Address_Tag_Selected", "Address_Form", "-1");
                break;
        }
    }

    /**
     * Saving needs a network, no save already in progress and a valid form. validateForm also
     * writes the form values into address, so mNickName is set before the clash check. The check
     * only runs when the nickname differs from the one the address started with.
     */
    public void onSaveButtonClicked(View v) {
        if (Functions.isNetworkAvailable(this)) {
            if (!presenter.isSaving)
                if (validateForm()) {
                    // A non-zero count from the presenter for this nickname, with this address's
                    // id passed along, means the tag is taken, so a dialog is shown instead of
                    // saving.
                    if (!address.mNickName.equals(previousNickName) && presenter.getNickNameCount(address.mNickName, address.mId) != 0) {
                        // The nickname is wrapped in bold tags and turned into styled text by
                        // StringUtils.fromHtml.
                        String alertMessage = "<b>" + address.mNickName;
                        // A new tag on an address that had no nickname gets a Yes/No replace
                        // prompt. One that is renaming an existing tag gets an OK prompt to choose
                        // a different tag.
                        if (previousNickName.isEmpty()) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                            alertBuilder.setMessage(StringUtils.fromHtml(alertMessage + "</b> already exist. Do you wish to replace ?"));
                            alertBuilder.setPositiveButton("Yes", this);
                            alertBuilder.setNegativeButton("No", this);
                            alertBuilder.show();
                        } else if (!address.mNickName.equals(previousNickName)) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                            alertBuilder.setMessage(StringUtils.fromHtml(alertMessage + "</b> already exist. Please choose a new Tag."));
                            alertBuilder.setPositiveButton("OK", this);
                            alertBuilder.show();
                        }
                    } else {
                        presenter.saveAddress(address);
                    }
                }
        } else {
            Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onSaveFailed() {
    }

    @Override public void onAddressSaved() {
        AnalyticsUtils.logAddressActivity("Address_Saved", "Address_Form", "-1");
        // An mId of 0 picks the save message, and any other id picks the edit message.
        if (address.mId == 0) {
            Toast.makeText(getContext(), R.string.save_success_prompt, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.edit_success_prompt, Toast.LENGTH_SHORT).show();
        }
        // The launch point defaults to -1 when absent. Only points 1, 5 and 2 get the saved
        // address back under "query_result" with RESULT_OK; other launch points simply finish.
        int mLaunchFrom = getIntent().getIntExtra("launch_from", -1);
        if (mLaunchFrom != -1
                && (mLaunchFrom == 1
                || mLaunchFrom == 5
                || mLaunchFrom == 2)) {
            Intent data = new Intent(this, SavedAddressesActivity.class);
            data.putExtra("query_result", address);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override public void showProgress(String message) {
        // The dialog is kept so hideProgress can dismiss it. hideProgress does nothing if no
        // dialog was shown yet.
        progressDialog = UIUtils.showProgressDialog(this, message);
    }

    @Override public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching after super lets the presenter drop its reference to this destroyed view.
        presenter.detachView();
    }

    void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets all three icons to their unselected images; callers then highlight the one chosen.
     */
    void resetTagIcons() {
        homeTagIcon.setImageResource(R.drawable.ic_home);
        workTagIcon.setImageResource(R.drawable.ic_work);
        otherTagIcon.setImageResource(R.drawable.ic_other);
    }

    public void getLocationFromMap(View view) {
        if (Functions.isNetworkAvailable(this)) {
            // With no stored coordinates the picker opens without a starting point. Otherwise mLat
            // and mLng are parsed as doubles to centre the map on the current spot with its
            // formatted address.
            if (address == null || address.mLat == null || address.mLat.trim().isEmpty()) {
                SelectAddressActivity.start(this, 1, null, null);
            } else {
                LatLng latLng = new LatLng(Double.parseDouble(address.mLat), Double.parseDouble(address.mLng));
                SelectAddressActivity.start(this, 1, latLng, address.mFormattedAddress);
            }
        } else {
            Toast.makeText(this, R.string.no_network_error, Toast.LENGTH_SHORT).show();
        }
        // Logged whether or not the picker was opened.
        AnalyticsUtils.logAddressActivity("Map_View_Entered", "Address_Form", "-1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only checks the result code and the extra, not the request code. The returned object
        // replaces address entirely. Flat and landmark stay only in their text fields until
        // validateForm copies them back.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("query_result")) {
            address = data.getParcelableExtra("query_result");
            if (address.mLat != null) showMapPreview(address.mLat, address.mLng);
            addressEditText.setVisibility(View.VISIBLE);
            addressEditText.setText(address.mFormattedAddress);
            pincodeEditText.setText(address.mPincode);
            // Once a location is picked the prompt label is hidden and the area field shown
            // instead.
            pickLocationLabel.setVisibility(View.GONE);
            landmarkEditText.requestFocus();
        }
    }

    private void showMapPreview(String latitude, String longitude) {
        // Builds a static map URL with a 656x160 image at zoom 17 and a red marker at the
        // latitude,longitude pair, which is appended as given.
        String staticMapUrl =
                "http://maps.googleapis.com/maps/api/staticmap?center= &size=656x160&zoom=17&markers=scale:2|color:red|"
                        + latitude + "," + longitude;

        ImageView mapImageView = (ImageView) findViewById(R.id.img_map_preview);
        Image.with(mapImageView).get(staticMapUrl);
    }

    /**
     * Checks fields in order and stops at the first failure, which gets focus and an error
     * message. Only a fully valid form copies its values into address. The result tells
     * onSaveButtonClicked whether to go on.
     */
    private boolean validateForm() {
        boolean validOrNot;
        if (flatEditText.getText() == null || flatEditText.getText().toString().trim().isEmpty()) {
            flatEditText.requestFocus();
            flatEditText.setError(getResources().getString(R.string.error_details_missing));
            validOrNot = false;
        } else if (addressEditText.getVisibility() != View.VISIBLE
                && addressEditText.getText().toString().trim().isEmpty()) {
            pickLocationLabel.setFocusableInTouchMode(true);
            pickLocationLabel.requestFocus();
            pickLocationLabel.setError(getResources().getString(R.string.error_area_missing));
            validOrNot = false;
        } else if (addressEditText.getVisibility() == View.VISIBLE
                && addressEditText.getText().toString().trim().isEmpty()) {
            addressEditText.requestFocus();
            addressEditText.setError(getResources().getString(R.string.error_area_missing_wrong));
            validOrNot = false;
        } else if (pincodeEditText.getText().toString().trim().isEmpty()
                || pincodeEditText.getText().toString().trim().length() != 6) {
            pincodeEditText.requestFocus();
            pincodeEditText.setError(getResources().getString(R.string.error_pincode_invalid));
            validOrNot = false;
        } else if (selectedTag == null && otherTagEditText.getText().toString().trim().isEmpty()) {
            // Clicking the Other holder through performClick reopens and focuses the custom field
            // before the error is set on it.
            findViewById(R.id.relative_layout_other_Tag_Holder).performClick();
            otherTagEditText.setError(getResources().getString(R.string.error_details_missing));
            validOrNot = false;
        } else {
            validOrNot = true;
        }
        if (validOrNot && address != null) {
            // Non-empty custom text wins. For example, text "Gym" with selectedTag "Home" saves
            // the nickname "Gym".
            if (!otherTagEditText.getText().toString().trim().isEmpty()) {
                address.mNickName = otherTagEditText.getText().toString().trim();
            } else {
                address.mNickName = selectedTag;
            }
            String flatNo = presenter.sanitize(flatEditText.getText().toString().trim());
            String area = presenter.sanitize(addressEditText.getText().toString().trim());
            String landmark = presenter.sanitize(landmarkEditText.getText().toString().trim());

            address.mFlatNo = flatNo;
            address.mArea = area;
            // The area text is stored both as the area and as the formatted address.
            address.mFormattedAddress = area;
            address.mLandmark = landmark;
            // Marks that the pincode differs from the one the address held before this save.
            if (!address.mPincode.equals(pincodeEditText.getText().toString().trim())) {
                addressChanged = true;
            }
            address.mPincode = pincodeEditText.getText().toString().trim();

            hideKeyboard();
        }

        return validOrNot;
    }

    @Override
    public void onClick(View v) {
        // The click is only used for analytics logging.
        int fieldClickedId = v.getId();
        logFieldClicked(fieldClickedId);
    }

    private void logFieldClicked(int clickId) {
        switch (clickId) {
            // The flat field's label comes from a string resource, while the other three use fixed
            // English labels.
            case R.id.flat_et:
                AnalyticsUtils.logAddressActivity("Address_Field_Edited", "Address_Form",
                        getString(R.string.flat_no_text_hint));
                break;
            case R.id.address_et:
                AnalyticsUtils.logAddressActivity("Address_Field_Edited", "Address_Form",
                        "Area");
                break;
            case R.id.landmark_et:
                AnalyticsUtils.logAddressActivity("Address_Field_Edited", "Address_Form",
                        "Landmark");
                break;
            case R.id.pincode_et:
                AnalyticsUtils.logAddressActivity("Address_Field_Edited", "Address_Form",
                        "Pincode");
                break;
        }
    }
}
