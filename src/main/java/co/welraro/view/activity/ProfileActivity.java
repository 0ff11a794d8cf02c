/*
 * Hosts ProfileFragment and turns the toolbar home button into a save action while the profile is
 * being edited. markPendingChanges, a ProfileListener callback, sets editing and swaps the icon. A
 * home tap then validates the fragment's inputs and calls its saveProfile. updateProfile sends a
 * changed email through the SDK and a changed gender or dob through ProfileService. The
 * emailPending and detailsPending flags track these two requests, and finishIfIdle closes the
 * screen only once no started request is still outstanding.
 */
package co.welraro.view.activity;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import co.welraro.BaseToolbarActivity;
import co.welraro.WelraroPrefs;
import co.welraro.R;
import co.welraro.analytics.AnalyticsManager2;
import co.welraro.service.retrofit.ProfileService;
import co.welraro.profile.ProfileFragment;
import co.welraro.util.AnalyticsTracker;
import co.welraro.util.StringUtils2;
import co.welraro.util.UiUtils;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends BaseToolbarActivity implements androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback, ProfileFragment.ProfileListener {

    /**
     * Read by hasPendingChanges. It is true from markPendingChanges until updateProfile has queued
     * its requests.
     */
    public boolean editing = false;
    ProfileFragment profileFragment;
    /**
     * Set inside buildUpdateJson when a details request will be sent, and cleared only after that
     * request succeeds. emailPending works the same way for the SDK user update.
     */
    private boolean detailsPending = false;
    private boolean emailPending = false;

    ProgressDialog progressDialog;

    /**
     * Called after each successful request, and returns early while the other request is
     * outstanding. Example: email and details both changed and email succeeds first;
     * detailsPending is still true, so only the later details success dismisses the dialog and
     * finishes.
     */
    private void finishIfIdle() {
        if (emailPending || detailsPending) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Fires Mobile_Number_Filled only when an SDK user exists and the given number differs from
     * the phone stored on that user.
     */
    void trackPhoneFilled(String mobileNo) {
        User currentUser = WelraroLib.getUser();
        if (currentUser != null) {
            if (!mobileNo.equals(currentUser.getPhone())) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("Screen_Name", "Profile");
                AnalyticsManager2.getSharedInstance().trackEvent("Mobile_Number_Filled", properties);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        JSONObject mData = new JSONObject();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.white));
        toolbar.setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the restored fragment is kept, so a pending camera result reaches it.
        if (savedInstanceState != null) {
            profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.headlines_fragment);
            return;
        }
        // First creation only: a fresh fragment is placed in the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        profileFragment = ProfileFragment.newInstance();
        transaction.replace(R.id.headlines_fragment, profileFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // While editing, home acts as save. Invalid input shows an alert chosen by the
            // fragment's error key; error keys other than Phone, DOB and Email show nothing. Valid
            // input is saved only when a network is available.
            if (editing) {
                if (!profileFragment.validateInputs()) {
                    String invalidValue = profileFragment.getValidationError();
                    switch (invalidValue) {
                        case "Phone":
                            showAlert("Invalid Phone Number", "Please enter a " + "valid Number", "OK", null);
                            break;
                        case "DOB":
                            showAlert("Invalid DOB", "DOB can't be future date", "OK", null);
                            break;
                        case "Email":
                            showAlert("Invalid E-mail", "Please enter a valid E-mail address", "OK", null);
                            break;
                    }

                } else if (NetworkUtils.isNetworkAvailable(this)) {
                    profileFragment.saveProfile();
                } else {
                    Toast.makeText(this, R.string.error_internet_unavailable, Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
            }

            // The home item never reaches the superclass handler, in either the save branch or the
            // finish branch.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Once granted, 2001 opens the camera and 2002 opens the gallery; both are tracked as
            // the Storage permission.
            case 2001:
            case 2002:
                // Only a single result that is granted counts as a grant; anything else, including
                // an empty array, takes the denial branch.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 2001) {
                        profileFragment.openCamera();
                    } else {
                        profileFragment.openGallery();
                    }
                    AnalyticsTracker.trackPermission("Storage", "Permission_Granted");
                } else {

                    // If no rationale is to be shown for WRITE_EXTERNAL_STORAGE after a denial,
                    // the denial is treated as permanent. The settings dialog then appears unless
                    // consumeBooleanFlag returns true for this class's simple name.
                    if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AnalyticsTracker.trackPermission("Storage", "Permission_Denied_Permanently");
                        if (!WelraroPrefs.consumeBooleanFlag(this, ProfileActivity.class.getSimpleName())) {
                            UiUtils.showSettingsDialog(this, "Storage");
                        }
                    } else {
                        AnalyticsTracker.trackPermission("Storage", "Permission_Denied");
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean hasPendingChanges() {
        return editing;
    }

    @Override
    public void markPendingChanges() {
        editing = true;
        // The check icon and the save description show that home now saves instead of leaving.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_check);
        getSupportActionBar().setHomeActionContentDescription(R.string.save);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }

    @Override
    public void updateProfile(String email, String gender, String dob, String phone, Callback<User> listener) {
        if (editing) {

            User currentUser = WelraroLib.getUser();
            User.Builder userBuilder = new User.Builder(currentUser);
            boolean emailChanged = false;

            if (!currentUser.getEmail().equalsIgnoreCase(email)) {
                userBuilder.email(email);
                emailChanged = true;
            }

            JsonObject detailsJson = buildUpdateJson(currentUser, dob, gender);
            boolean detailsChanged = detailsJson != null;

            String userId = WelraroPrefs.getUserId(this);

            progressDialog = (!detailsChanged && !emailChanged) ? null : UiUtils.showProgressDialog(this, "Updating information");
            // When nothing changed, no request is sent, the back arrow returns and the activity
            // stays open; because editing is cleared below, the next home tap closes it.
            if (progressDialog == null) {
                getSupportActionBar().setHomeActionContentDescription(R.string.profile);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            }

            if (emailChanged) {
                emailPending = true;
                WelraroLib.updateUser(userBuilder.build(), new Callback<User>() {
                    @Override
                    public void success(User user) {
                        emailPending = false;
                        finishIfIdle();
                    }

                    @Override
                    public void failure(WelraroException exception) {
                        // The listener hears only email failures. The details request reports
                        // failures through showUpdateError alone.
                        if (!isFinishing()) {
                            // propagate exception
                            showUpdateError(exception);
                            if (listener != null) {
                                listener.failure(exception);
                            }
                        }
                    }
                });
            }

            if (detailsChanged) {
                Call<JsonObject> userDetails = ServiceFactory.createService(ProfileService.class).
                        updateUserDetails(userId, detailsJson);
                userDetails.enqueue(new retrofit2.Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                        // Error statuses are reported like transport failures and leave the flag
                        // set. The cached values are stored only after a successful update.
                        if (!response.isSuccessful()) {
                            showUpdateError(new IllegalStateException("Details update failed with status " + response.code()));
                            return;
                        }
                        // Prefs take the values that were sent, including cached values that were
                        // sent again, so they match what the server accepted.
                        if (detailsJson.has("gender")) {
                            WelraroPrefs.setUserGender(ProfileActivity.this, detailsJson.get("gender").getAsString());
                        }
                        if (detailsJson.has("dob")) {
                            WelraroPrefs.setUserDob(ProfileActivity.this, detailsJson.get("dob").getAsString());
                        }
                        detailsPending = false;
                        finishIfIdle();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                        showUpdateError(t);
                    }
                });
            }

            trackPhoneFilled(phone);

            // Cleared as soon as the requests are queued, so a home tap while they are still
            // pending takes the plain finish branch.
            editing = false;
        }
    }

    /**
     * Returns the gender and dob fields to send, or null when neither differs from the cached
     * prefs. A non-null result also sets detailsPending. Once either field changes, the other
     * field's cached value is added as well, so the request carries both.
     */
    private JsonObject buildUpdateJson(User currentUser, String userDOB, String userSex) {
        JsonObject builder = new JsonObject();
        String gender = WelraroPrefs.getUserGender(this);
        boolean genderIsCached = false;
        // A value that matches the placeholder label counts as not chosen. String.matches treats
        // the label as a regular expression over the whole value.
        if (!userSex.matches(getString(R.string.gender))) {
            if (!userSex.equalsIgnoreCase(gender)) {
                builder.addProperty("gender", userSex);
                // Prefs are updated only once the request succeeds.
            } else if (!StringUtils2.isEmpty(gender)) {
                genderIsCached = true;
            }
        }

        String dob = WelraroPrefs.getUserDob(this);
        boolean dobIsCached = false;
        if (!userDOB.matches(getString(R.string.date_of_birth))) {
            if (!userDOB.equalsIgnoreCase(dob)) {
                builder.addProperty("dob", userDOB);
            } else if (!StringUtils2.isEmpty(dob)) {
                dobIsCached = true;
            }
        }

        // Example: cached gender Male, the user's gender male and a new dob. Gender is only marked
        // as cached and dob is added; then gender is added with the cached Male, giving both
        // fields.
        if (builder.size() > 0) {
            if (dobIsCached) {
                builder.addProperty("dob", dob);
            }

            if (genderIsCached) {
                builder.addProperty("gender", gender);
            }

            detailsPending = true;
            return builder;
        }

        return null;
    }

    /**
     * Dismisses the dialog and logs the error but leaves the pending flags set, so finishIfIdle
     * will not close the screen after a failure.
     */
    private void showUpdateError(Throwable error) {
        if (!isFinishing()) {
            Toast.makeText(ProfileActivity.this, "We were not able to update", Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AnalyticsManager2.getSharedInstance().getAnalyticsCallback().logException(error);
        }
    }

    private void showAlert(String title, String message, String posBut, DialogInterface.OnClickListener dialocListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        // The message is optional; a null or empty one leaves the dialog with only a title and a
        // button.
        if (message != null && !message.equalsIgnoreCase("")) {
            builder.setMessage(message);
        }
        // A null listener, which every caller passes, still lets the positive button close the
        // dialog.
        builder.setPositiveButton(posBut, dialocListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
