/*
 * Shows and edits the signed-in user's profile: name, email, phone, gender, date of birth and
 * photo. Email and phone rows switch between a read-only text view and an input through
 * toggleField, while gender and date of birth are picked from dialogs. Each edit tells the host
 * activity through ProfileListener, so it can track unsaved changes. The host later calls
 * validateInputs, getValidationError and saveProfile, which forwards the trimmed values to
 * ProfileListener.updateProfile. Picked photos are stored as a path in WelraroPrefs and reloaded
 * with Glide, and cameraImageUri carries a pending capture from openCamera to onActivityResult.
 */
package co.welraro.profile;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.welraro.GlideProvider;
import co.welraro.GlideRequestBuilder;
import co.welraro.WelraroPrefs;
import co.welraro.R;
import co.welraro.savedaddresses.SavedAddressesActivity;
import co.welraro.util.AnalyticsTracker;
import co.welraro.util.DeviceUtils;
import co.welraro.util.FileUtils;
import co.welraro.util.PermissionUtils;
import co.welraro.view.activity.SettingsActivity;
import co.welraro.view.activity.TransactionHistory;

import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private static final int REQUEST_GALLERY_IMAGE = 1;
    private static final int REQUEST_CAMERA_IMAGE = 2;

    /**
     * Content URI of the MediaStore entry openCamera creates as the camera's output target, or
     * null when no capture is pending; kept in the saved-state bundle under "cameraImageUri".
     */
    Uri cameraImageUri;
    View rootView;
    EditText phoneInput;
    EditText emailInput;
    WelraroTextView usernameText;
    WelraroTextView emailText;
    WelraroTextView genderText;
    WelraroTextView dobText;
    WelraroTextView phoneText;
    RelativeLayout settingsLayout;
    /**
     * Host activity, assigned in onAttach; every edit handler and saveProfile call it without a
     * null check, so the fragment must be attached to a ProfileListener.
     */
    ProfileListener listener;

    /**
     * One watcher shared by the email and phone inputs; toggleField attaches it only while an
     * input is open, so the setText calls in setupProfileData never mark changes.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Asks the host to mark changes only once; later keystrokes see the flag already set
            // and do nothing.
            if (!listener.hasPendingChanges()) listener.markPendingChanges();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Name of the field that failed the last check ("Phone", "DOB" or "Email"), or empty after a
     * pass; null until any check runs.
     */
    private String validationError;
    private Drawable placeholderDrawable;

    /**
     * Needs rootView inflated and an attached activity, since both are dereferenced without
     * checks.
     */
    private void showKeyboard(int viewId) {
        EditText editText = (EditText) rootView.findViewById(viewId);
        editText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Called from onPause so the keyboard does not stay open after the screen loses focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    private void loadProfileImage() {
        String profilePhoto = WelraroPrefs.getProfilePhoto(getActivity());
        CircleImageView imageView = (CircleImageView) rootView.findViewById(R.id.circularImageView);

        GlideRequestBuilder<Drawable> glide = GlideProvider.getGlideApi(this).load(profilePhoto);
        glide.placeholderDrawable(placeholderDrawable);
        glide.into(imageView);
    }

    /**
     * Accepts empty text or 10 or more characters: "98765" fails, "" passes, "12345678901" passes.
     * Used by the Enter-key check on the phone input.
     */
    boolean validatePhone(String phone) {
        if (phone.length() < 10 && phone.length() != 0) {
            validationError = "Phone";
            return false;
        }
        validationError = "";
        return true;
    }

    /**
     * Checks phone, then date of birth, then email, stopping at the first failure and recording
     * its name for getValidationError. Phone must be empty or exactly 10 characters, so 9 or 11
     * fail; email is always passed to DeviceUtils.isValidEmail, even when empty.
     */
    public boolean validateInputs() {

        if (phoneInput.getText().toString().length() != 10 && phoneInput.getText().toString().length() != 0) {
            validationError = "Phone";
            return false;
        }
        // Skips the check when no date was ever chosen, that is when the text is empty or still
        // the R.string.date_of_birth label.
        if (!dobText.getText().toString().isEmpty() && !dobText.getText().toString().equals(getContext().getString(R.string.date_of_birth))) {
            if (!isValidDob(dobText.getText().toString())) {
                validationError = "DOB";
                return false;
            }
        }
        if (!DeviceUtils.isValidEmail(emailInput.getText().toString())) {
            validationError = "Email";
            return false;
        }
        validationError = "";
        return true;
    }

    /**
     * Inserts an empty JPEG entry in external MediaStore first so the camera app writes its
     * picture to that URI through EXTRA_OUTPUT; onActivityResult then reads the file from
     * cameraImageUri rather than from the result intent.
     */
    public void openCamera() {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cameraImageUri = getActivity().getContentResolver().
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        // resolveActivity is null when no installed app handles the intent; the entry made above
        // is then deleted again.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_CAMERA_IMAGE);
        } else {
            discardCameraImage();
            Snackbar.make(rootView, "Seems like you don't have camera app", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The picked image's content URI comes back in onActivityResult as data.getData().
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Choose Picture"), REQUEST_GALLERY_IMAGE);
        } else {
            Snackbar.make(rootView, "Seems like you don't have app to access image", Snackbar.LENGTH_LONG).show();
        }
    }

    public String getValidationError() {
        return validationError;
    }

    /**
     * Email and phone come from the input fields, which keep their value even while collapsed;
     * gender and date of birth come from the display views, the only place those two are set.
     */
    public void saveProfile() {
        // Sanitize user data
        String email = emailInput.getText().toString().trim();
        String gender = genderText.getText().toString().trim();
        String dob = dobText.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();

        listener.updateProfile(email, gender, dob, phone, new Callback<User>() {
            @Override
            public void success(User user) {
            }

            @Override
            public void failure(WelraroException ex) {
                // If email update call fails, set the email to older value
                User user = WelraroLib.getUser();
                // Only the display text is reset; emailInput keeps the rejected value, and with no
                // cached user nothing changes.
                if (user != null) emailText.setText(user.getEmail());
            }
        });
    }

    /**
     * Must run after rootView is inflated; it calls setupProfileData last because that method uses
     * the view fields assigned here.
     */
    void initViews() {
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.settings);
        LinearLayout basicDetarilHolderLayout = (LinearLayout) rootView.findViewById(R.id.profileBasicDetailHolder);
        phoneInput = (EditText) rootView.findViewById(R.id.userPhone);
        emailInput = (EditText) rootView.findViewById(R.id.userEmail);
        usernameText = (WelraroTextView) rootView.findViewById(R.id.profileUsername);
        emailText = (WelraroTextView) rootView.findViewById(R.id.profileEmailText);
        genderText = (WelraroTextView) rootView.findViewById(R.id.profileGenderText);
        dobText = (WelraroTextView) rootView.findViewById(R.id.profileDobText);
        phoneText = (WelraroTextView) rootView.findViewById(R.id.profilePhoneText);

        rootView.findViewById(R.id.profileEmail).setOnClickListener(this);
        rootView.findViewById(R.id.profileGender).setOnClickListener(this);
        rootView.findViewById(R.id.profileDob).setOnClickListener(this);
        rootView.findViewById(R.id.profilePhone).setOnClickListener(this);
        rootView.findViewById(R.id.profileLocationStreet).setOnClickListener(this);
        rootView.findViewById(R.id.transaction_history_profile).setOnClickListener(this);
        rootView.findViewById(R.id.circularImageView).setOnClickListener(this);
        setupProfileData();
    }

    /**
     * Index 0 of R.array.imageSourceArray opens the camera and any other index the gallery. Each
     * action runs only when requestStoragePermissionIfNeeded returns true; the codes 2001 and 2002
     * tell the two permission requests apart.
     */
    void showImageSourceDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Upload profile picture");

        dialogBuilder.setItems(getResources().getStringArray(R.array.imageSourceArray), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectionNumber) {
                // The tap can arrive after the fragment is detached, when getActivity is null and
                // the calls below would fail.
                if (getActivity() != null) {
                    if (selectionNumber == 0) {
                        //Camera
                        if (PermissionUtils.requestStoragePermissionIfNeeded(getActivity(), 2001))
                            openCamera();
                    } else {
                        //Gallery
                        if (PermissionUtils.requestStoragePermissionIfNeeded(getActivity(), 2002))
                            openGallery();
                    }
                }

            }
        });

        AlertDialog imageSourceDialog = dialogBuilder.create();
        imageSourceDialog.show();

    }

    /**
     * With a null user, name, email and phone keep their layout defaults. Gender and dob come from
     * WelraroPrefs and are shown only when non-empty. The dark text colour marks a real value as
     * opposed to a placeholder.
     */
    void setupProfileData() {
        User user = WelraroLib.getUser();

        // The settings row and the user name both open SettingsActivity.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.start(getActivity());
            }
        });

        usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.start(getActivity());
            }
        });

        if (user != null)
            usernameText.setText(user.getName());

        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        if (user != null) {
            emailInput.setText(user.getEmail());
            emailText.setText(user.getEmail());
        }

        String gender = WelraroPrefs.getUserGender(getActivity());

        if (gender.length() > 0) {
            genderText.setText(gender);
            genderText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark));
        }

        String dob = WelraroPrefs.getUserDob(getActivity());

        if (dob.length() > 0) {
            dobText.setText(dob);
            dobText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark));
        }

        if (user != null) {
            phoneInput.setText(user.getPhone());
            phoneText.setText(user.getPhone());
        }

        loadProfileImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_IMAGE:
                    // Relies on cameraImageUri having been set by openCamera, or restored from
                    // saved state after recreation.
                    String photoUrl = "file://" + FileUtils.getFilePath(getActivity(), cameraImageUri);

                    WelraroPrefs.setProfilePhoto(getActivity(), photoUrl);
                    loadProfileImage();
                    break;

                case REQUEST_GALLERY_IMAGE:
                    // The chooser can report OK with no data; the stored photo then stays as it
                    // was.
                    if (data != null && data.getData() != null) {
                        Uri selectedImage = data.getData();
                        photoUrl = "file://" + FileUtils.getFilePath(getActivity(), selectedImage);

                        WelraroPrefs.setProfilePhoto(getActivity(), photoUrl);
                        loadProfileImage();
                    }
                    break;
            }
        } else if (requestCode == REQUEST_CAMERA_IMAGE) {
            discardCameraImage();
        }
    }

    /** Deletes the empty entry openCamera made for a photo that was never taken. */
    private void discardCameraImage() {
        if (cameraImageUri != null) {
            getActivity().getContentResolver().delete(cameraImageUri, null, null);
            cameraImageUri = null;
        }
    }

    /**
     * A host activity that is not a ProfileListener fails at attach time, with its own name in the
     * message, rather than at the first edit. A context that is not an Activity leaves listener
     * unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            try {
                listener = (ProfileListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement ProfileChangeListener");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transaction_history_profile:
                AnalyticsTracker.trackUserTap("My Transactions");
                startActivity(new Intent(getActivity(), TransactionHistory.class));
                break;

            case R.id.profileEmail: {
                // The first tap opens the input with the keyboard; the second tap collapses it and
                // copies the value to the display view through saveField.
                toggleField(R.id.profileEmailText, R.id.userEmail, true);
                break;
            }

            case R.id.profilePhone: {
                toggleField(R.id.profilePhoneText, R.id.userPhone, true);
                break;
            }

            case R.id.profileGender: {
                AlertDialog.Builder genderDialogBuilder = new AlertDialog.Builder(getActivity());
                genderDialogBuilder.setTitle("Select Gender");

                // Each gender string may be replaced by a name looked up in DataHelper, so the
                // dialog can show other labels than the raw array.
                final String[] genders = loadBusinessNames(R.array.genderArray);

                genderDialogBuilder.setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        genderText.setText(genders[which]);
                        genderText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark));
                        // Only the first character goes to analytics, so an entry "Female" would
                        // send 'F'; "Other" is not sent at all.
                        if (!genders[which].equals("Other"))
                            AnalyticsManager.setUserDetail("Gender", genders[which].charAt(0));
                        if (!listener.hasPendingChanges()) listener.markPendingChanges();
                    }
                });
                AlertDialog genderDialog = genderDialogBuilder.create();
                genderDialog.show();
                break;
            }

            case R.id.profileDob: {
                // The picker opens on today's date, not on the stored date of birth.
                final Calendar calendar = Calendar.getInstance(Locale.getDefault());

                final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Day and month are not zero-padded: 5 March 1990 arrives as monthOfYear 2
                        // and becomes "5-3-1990", which the "dd-MM-yyyy" parser still reads
                        // because the fields are separated by dashes.
                        String pickedDateText = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
                        dobText.setText(pickedDateText);
                        dobText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark));
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            Date date = format.parse(pickedDateText);
                            // The parsed date feeds analytics only; a ParseException is just
                            // printed, and pending changes are marked either way.
                            AnalyticsManager.setUserDetail("DOB", new Date(date.getTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (!listener.hasPendingChanges()) listener.markPendingChanges();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at now so no future birth date can be chosen; isValidDob rejects
                // such dates too.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

                break;

            }

            case R.id.profileLocationStreet:
                SavedAddressesActivity.start(getContext());
                break;

            case R.id.circularImageView:
                showImageSourceDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending capture URI, so a camera result that arrives after the activity was
        // recreated can still find its file.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Uses container's context, so the fragment must be inflated into a parent view.
        placeholderDrawable = ContextCompat.getDrawable(container.getContext(), R.drawable.ic_profile_photo_default_primary_bg);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * For each string in the array resource, looks up a Business of that name and uses its
     * non-empty name, otherwise keeps the string. A NullPointerException from the lookup also
     * keeps the string. The result has the same length and order, so dialog indices still match.
     */
    String[] loadBusinessNames(int resourceID) {
        String[] initiallyLoadedEntries = getResources().getStringArray(resourceID);
        String[] finallyLoadedEntries = new String[initiallyLoadedEntries.length];
        for (int i = 0; i < initiallyLoadedEntries.length; i++) {
            try {
                Business business = DataHelper.getBusiness(initiallyLoadedEntries[i]);
                if (business != null && business.getName() != null && business.getName().length() > 0) {
                    finallyLoadedEntries[i] = business.getName();
                } else {
                    finallyLoadedEntries[i] = initiallyLoadedEntries[i];
                }

            } catch (NullPointerException e) {
                finallyLoadedEntries[i] = initiallyLoadedEntries[i];
            }
        }
        return finallyLoadedEntries;
    }

    /**
     * Moves focus back to the display view and hides the keyboard through the input's window token
     * when a row collapses.
     */
    private void moveFocusFrom(int fieldViewId, int inputViewId) {
        EditText input = (EditText) rootView.findViewById(inputViewId);
        WelraroTextView field = (WelraroTextView) rootView.findViewById(fieldViewId);

        field.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Returns true only for a "dd-MM-yyyy" date strictly before now; unparseable text or any
     * exception gives false.
     */
    private boolean isValidDob(String dob) {
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date date = format.parse(dob);
            Date currentDate = new Date();
            if (date.compareTo(currentDate) < 0) return true;
            else return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A row is open when its display view is gone and its input visible; otherwise it is treated
     * as closed. Opening attaches the shared watcher and, for phone, an Enter-key check;
     * setOnKeyListener replaces any earlier listener, so reopening does not stack them. Closing
     * removes the watcher before saveField copies the text, so that step never marks changes.
     */
    void toggleField(int fieldViewId, int inputViewId, final boolean takeFocus) {

        WelraroTextView field = (WelraroTextView) rootView.findViewById(fieldViewId);
        final EditText input = (EditText) rootView.findViewById(inputViewId);

        if (field.getVisibility() == View.VISIBLE && input.getVisibility() == View.GONE) {
            field.setVisibility(View.GONE);
            input.setVisibility(View.VISIBLE);
            input.addTextChangedListener(textWatcher);
            if (R.id.userPhone == inputViewId) {
                input.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (!validatePhone(input.getText().toString())) {
                                validationError = "Phone";
                                input.setError("Please enter correct number.");
                            } else {
                                validationError = "";
                            }
                            // Both branches return false so Enter still reaches the view's default
                            // handling; this check only shows an error.
                            return false;
                        }
                        return false; // pass on to other listeners.
                    }
                });
            }
            if (takeFocus) {
                input.requestFocus();
                input.setSelection(input.getText().length());
                showKeyboard(inputViewId);
            }
        } else {
            field.setVisibility(View.VISIBLE);
            input.setVisibility(View.GONE);
            input.removeTextChangedListener(textWatcher);
            moveFocusFrom(fieldViewId, inputViewId);
            saveField(fieldViewId, inputViewId);

        }

    }

    /**
     * Copies the trimmed input to the display view. A phone number must be exactly 10 characters;
     * any other length, empty included, shows an error on the input and leaves the display
     * unchanged. Other fields show the text in dark colour, or the input's hint in light colour
     * when empty.
     */
    void saveField(int fieldViewId, int inputViewId) {
        String text = ((EditText) rootView.findViewById(inputViewId)).getText().toString().trim();
        WelraroTextView field = (WelraroTextView) rootView.findViewById(fieldViewId);
        if (R.id.userPhone == inputViewId) {
            if (text.length() != 10) {
                ((EditText) rootView.findViewById(inputViewId)).setError("Please Enter a Correct Phone number");
            } else {
                if (text.trim().length() > 0) {
                    field.setText(text.trim());
                    field.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark));
                } else {
                    field.setText(((EditText) rootView.findViewById(inputViewId)).getHint().toString());
                    field.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                }
            }

        } else {
            if (text.trim().length() > 0) {
                field.setText(text.trim());
                field.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark));
            } else {
                field.setText(((EditText) rootView.findViewById(inputViewId)).getHint().toString());
                field.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
            }
        }
    }

    /**
     * Contract the host activity must meet. hasPendingChanges and markPendingChanges track unsaved
     * edits, and updateProfile gets trimmed values with a callback for success or failure.
     */
    public interface ProfileListener {
        boolean hasPendingChanges();

        void markPendingChanges();

        void updateProfile(String email, String gender, String dateOfBirth, String phone, Callback<User> callback);
    }
}
