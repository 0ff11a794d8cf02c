/*
 * Runs a two-step chain as soon as the screen opens: it posts the stored username and phone number
 * to an update endpoint, then signs the user up through the SDK. A progress dialog covers the
 * whole chain. On full success, it forwards the incoming intent to either the inbox or the
 * messaging screen, based on the "where" extra. Any failure along the way dismisses the dialog and
 * closes the screen without navigating.
 */
package co.welraro.view.activity;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import co.welraro.BaseToolbarActivity;
import co.welraro.WelraroPrefs;
import co.welraro.R;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.service.retrofit.OnBoardingService;
import co.welraro.util.AppUtils;
import co.welraro.util.DeviceUtils;
import co.welraro.util.UiUtils;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateUserNameActivity extends BaseToolbarActivity {

    private ProgressDialog progressDialog;
    private boolean backPressedOnce = false;

    /**
     * "where" picks the destination after sign-up: "inbox" leads to the inbox, and any other value
     * leads to messaging. "data" travels along unchanged.
     */
    public static void start(Context context, Bundle data, String where) {
        Intent intent = new Intent(context, UpdateUserNameActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("where", where);
        context.startActivity(intent);
    }

    /**
     * The dialog may be null or already gone, and dismissing it while the activity is finishing is
     * skipped.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void signUpUser() {
        Callback<User> callback = new Callback<User>() {
            @Override
            public void success(User user) {
                hideProgress();
                // Cloning keeps every extra from the launching intent, and only the target class
                // is changed below.
                Intent intent = (Intent) getIntent().clone();

                if (UpdateUserNameActivity.this.getIntent().getStringExtra("where").equals("inbox")) {
                    intent.setClass(UpdateUserNameActivity.this, InboxActivity.class);
                } else {
                    intent.setClass(UpdateUserNameActivity.this, WelraroMessagingActivity.class);
                }
                // isDestroyed is available only from API 17; older devices fall back to checking
                // isFinishing.
                if (DeviceUtils.isJellyBeanMr1OrHigher()) {
                    if (!isDestroyed()) {
                        startActivity(intent);
                    }
                } else {
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                }
                // Finishing in every case removes this screen from the back stack once the chain
                // ends.
                finish();
            }

            @Override
            public void failure(WelraroException e) {
                hideProgress();
                finish();
            }
        };
        WelraroLib.signUp(null, callback);
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows a hint; the second one falls through to the default
        // behaviour, which closes the screen.
        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
        }else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_name);
        String userName = WelraroPrefs.getUsername(this);
        String userMobileNumber = WelraroPrefs.getUserPhone(this);
        // The dialog is shown before the request, and every exit path below calls hideProgress.
        progressDialog = UiUtils.showProgressDialog(this, "Please wait while we update...");

        JsonObject updateUserNameJson = new JsonObject();
        updateUserNameJson.addProperty("user_name", userName);
        updateUserNameJson.addProperty("mobile_no", userMobileNumber);
        Call<JsonObject> call = ServiceFactory.createService(OnBoardingService.class).updateUserName(updateUserNameJson);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> jsonObjectApiResponse) {
                // Both the HTTP-level check and a true "success" field in the body are required.
                // The name that gets saved comes from the response, not the locally stored value.
                if (AppUtils.isSuccessfulResponse(jsonObjectApiResponse)) {
                    JsonObject jsonObject = jsonObjectApiResponse.body();
                    if (jsonObject.get("success").getAsBoolean()) {
                        WelraroPrefs.setUsername(UpdateUserNameActivity.this, jsonObject.get("user_name").getAsString());
                        WelraroPrefs.markUsernameUpdatedOnce(UpdateUserNameActivity.this);
                        signUpUser();
                    } else {
                        hideProgress();
                        finish();
                    }
                } else {
                    hideProgress();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                hideProgress();
                finish();
            }
        });
    }
}
