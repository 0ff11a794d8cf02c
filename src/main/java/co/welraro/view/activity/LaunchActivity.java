/*
 * Routes each app launch to a first screen: a sign-up step, OTP, profile setup, the inbox, a chat
 * shortcut or a deep-linked stack. Once the SDK is initialized, either at onStart or through the
 * local init broadcast, handleBranchLink reads an optional Branch link and passes its uri and
 * metadata to routeIntent. routeIntent decides from login state and WelraroPrefs flags. Paths that
 * need the server chain loadUserProfile, updateUserName and signUpUser, whose callbacks start the
 * next screen and then finish this one. Every route ends in finish, either directly or inside a
 * network callback.
 */
package co.welraro.view.activity;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.welraro.BaseToolbarActivity;
import co.welraro.DeepLinkHolder;
import co.welraro.WelraroPrefs;
import co.welraro.R;
import co.welraro.analytics.AnalyticsManager2;
import co.welraro.deeplink.DeepLinkNavigator;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.service.retrofit.OnBoardingService;
import co.welraro.signup.UserProfileActivity;
import co.welraro.signup.clj.CLJActivity;
import co.welraro.signup.otp.OTPLauncherKt;
import co.welraro.util.AnalyticsTracker;
import co.welraro.util.AppUtils;
import co.welraro.util.StringUtils2;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseToolbarActivity {

    /**
     * Registered in onCreate only while the SDK is not yet initialized. The broadcast triggers
     * link handling, then the receiver unregisters itself so a repeated broadcast cannot route
     * twice.
     */
    BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBranchLink();
            LocalBroadcastManager.getInstance(LaunchActivity.this).unregisterReceiver(initReceiver);
        }
    };

    /**
     * Chooses the first screen; branchUri and branchMetaData are null when no Branch link was
     * opened. Example: logged out, user id stored, OTP verified, username not yet updated and a
     * stored name present leads to updateUserName(name, true), whose success runs signUpUser,
     * which then opens the inbox.
     */
    private void routeIntent(String branchUri, String branchMetaData) {
        Intent intent;
        if (!WelraroLib.isUserLoggedIn()) {

            // A logged-out user cannot follow the link yet, so it is stored in DeepLinkHolder
            // instead of being opened here.
            if (!StringUtils2.isEmpty(branchUri)) {
                DeepLinkHolder.INSTANCE.buildDeepLink(branchUri, branchMetaData);
            }

            // A missing user id means sign-up has not completed; the phone counts only if
            // WelraroPrefs reports it as recent.
            boolean userNotSignedUp = TextUtils.isEmpty(WelraroPrefs.getUserId(this));
            boolean emptyUserPhone = TextUtils.isEmpty(WelraroPrefs.getUserPhoneIfRecent(this));
            boolean optVerified = WelraroPrefs.isOptVerified(this);
            // A stored user id without OTP verification counts as an incomplete sign-up, and the
            // flow restarts at CLJActivity.
            boolean incompleteSignUp = !userNotSignedUp && !optVerified;

            // Without a user id the furthest completed step decides: no phone goes to CLJActivity,
            // a phone without OTP goes to the OTP screen, and a verified phone goes to profile
            // setup.
            if (userNotSignedUp) {
                if (emptyUserPhone) {
                    CLJActivity.start(this);
                    finish();
                } else {
                    if (!optVerified) {
                        OTPLauncherKt.launchOTPActivity(this);
                        finish();
                    } else {
                        UserProfileActivity.start(this);
                        finish();
                    }
                }
            } else {
                if (incompleteSignUp) {
                    CLJActivity.start(this);
                    finish();
                } else if (!WelraroPrefs.isUsernameUpdatedOnce(this)) {
                    String accountName = WelraroPrefs.getUsername(this);
                    if (!StringUtils2.isEmpty(accountName)) {
                        updateUserName(accountName, true);
                    } else {
                        loadUserProfile(true);
                    }

                } else {
                    signUpUser();
                }
            }
        } else {
            // A logged-in user whose name was never synced goes through loadUserProfile with
            // signupFirst false, which ends at the inbox instead of signing up.
            if (!WelraroPrefs.isUsernameUpdatedOnce(this)) {
                loadUserProfile(false);
            } else {

                intent = getIntent();
                // A launcher shortcut passes a bot short code. When it is present it takes
                // priority over any Branch link.
                String botShortCode = intent.getStringExtra("intent_extra_shortcut_via_name");
                if (!StringUtils2.isEmpty(botShortCode)) {
                    try {
                        Business originalBusiness = DataHelper.getBusiness(botShortCode);
                        String smartAppTag = intent.getStringExtra("intent_extra_key_message");
                        WelraroMessagingActivity.startChatFromShortcut(this, botShortCode, smartAppTag, originalBusiness.getId());
                        AnalyticsTracker.trackShortcut("Shortcut_Tapped", intent.getStringExtra("android.intent.extra.shortcut.NAME"), botShortCode, smartAppTag);
                    } catch (NullPointerException exception) {
                        AnalyticUtils.logException(exception, botShortCode);
                        finish();
                    }
                } else if (StringUtils2.isEmpty(branchUri)) {
                    InboxActivity.start(this);
                } else {
                    TaskStackBuilder taskStackBuilder = DeepLinkNavigator.createDeepLinkStack(this, branchUri, branchMetaData);
                    // When createDeepLinkStack returns null, the holder records "failure" with the
                    // metadata and the inbox opens instead. Otherwise any stored link is cleared
                    // before the stack starts.
                    if (taskStackBuilder != null) {
                        DeepLinkHolder.INSTANCE.clearDeepLink();
                        taskStackBuilder.startActivities();
                    } else {
                        DeepLinkHolder.INSTANCE.buildDeepLink("failure", branchMetaData);
                        InboxActivity.start(this);
                    }
                }

                // Reached by every shortcut, inbox and deep-link branch, so this activity closes
                // after handing off.
                finish();

            }
        }
    }

    /**
     * Signs up through the SDK with a null argument. The callback opens the inbox or falls back to
     * OTP, and it finishes in both cases.
     */
    private void signUpUser() {
        WelraroLib.signUp(null, new Callback<User>() {
            @Override
            public void success(User user) {

                // isFinishing keeps a screen from starting after the activity was already closed
                // while the call was in flight.
                if (!isFinishing()) {
                    InboxActivity.start(LaunchActivity.this);
                }

                finish();
            }

            @Override
            public void failure(WelraroException exception) {

                // Clearing the verified flag makes the next routeIntent treat the sign-up as
                // incomplete, so OTP must be done again.
                WelraroPrefs.setOptVerified(LaunchActivity.this, false);

                if (!isFinishing()) {
                    Toast.makeText(LaunchActivity.this, getString(R.string.sign_up_again), Toast.LENGTH_SHORT).show();
                    OTPLauncherKt.launchOTPActivity(LaunchActivity.this);
                }

                finish();
            }
        });
    }

    private void handleBranchLink() {
        Uri data = getIntent().getData();

        // String.matches requires the whole host to equal open, so a host that only contains it
        // does not qualify. Those intents are routed as a plain launch.
        if (data == null || data.getHost() == null || !data.getHost().matches("open")) {
            routeIntent(null, null);
        } else {
            Branch branch = Branch.getInstance(getApplicationContext());
            branch.initSession(new Branch.BranchReferralInitListener() {
                          @Override
                          public void onInitFinished(JSONObject referringParams, BranchError error) {
                              // Both start empty. On a Branch error, or when the uri key is
                              // missing and getString throws, routeIntent receives empty strings
                              // rather than null.
                              String branchUri = "";
                              String branchMetaData = "";
                              if (error == null) {
                                  try {
                                      branchUri = referringParams.getString("uri");

                                      if (referringParams.has("metadata")) {
                                          branchMetaData = referringParams.getString("metadata");
                                      }

                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                  }
                              }

                              routeIntent(branchUri, branchMetaData);
                          }
                      },
                    getIntent().getData(), this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While the SDK is not ready, link handling waits for the init broadcast; onStart covers
        // the already-initialized case.
        if (!WelraroLib.isInitialized()) {
            IntentFilter filter = new IntentFilter("ai.welraro.android.sample.app.WELRARO_INIT");
            LocalBroadcastManager.getInstance(this).registerReceiver(initReceiver, filter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets the next onStart read the new link data through
        // getIntent.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers the case where the init broadcast never arrived.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start once the SDK is initialized. Unregistering first keeps the receiver
        // from handling the link a second time.
        if (WelraroLib.isInitialized()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initReceiver);
            handleBranchLink();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LaunchActivity.class));
    }

    /**
     * Posts mobile_no and user_name to OnBoardingService.updateUserName. On success the server's
     * returned name is stored and marked as updated once, so routeIntent skips this step later.
     * signupFirst then chooses between signUpUser and the inbox.
     */
    private void updateUserName(String name, final boolean signupFirst) {
        String userPhone = WelraroPrefs.getUserPhone(this);

        final JsonObject body = new JsonObject();
        body.addProperty("mobile_no", userPhone);
        body.addProperty("user_name", name);

        Call<JsonObject> updateUserName = ServiceFactory.createService(OnBoardingService.class).updateUserName(body);
        updateUserName.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (AppUtils.isSuccessfulResponse(response)) {
                    JsonObject responseJson = response.body();
                    boolean success = responseJson.get("success").getAsBoolean();

                    if (success) {
                        String userName = responseJson.get("user_name").getAsString();
                        WelraroPrefs.setUsername(LaunchActivity.this, userName);
                        WelraroPrefs.markUsernameUpdatedOnce(LaunchActivity.this);

                        if (signupFirst) {
                            signUpUser();
                        } else {
                            if (!isFinishing()) {
                                AnalyticsManager.setUserDetail("Identity", userName);
                                InboxActivity.start(LaunchActivity.this);
                            }
                            finish();
                        }

                    } else {
                        // A rejected name is wiped from prefs, the server's error text is shown,
                        // and the activity closes.
                        WelraroPrefs.setUsername(LaunchActivity.this, "");
                        Toast.makeText(LaunchActivity.this, responseJson.get("error").getAsString(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // A response that AppUtils does not accept is handled like a transport
                    // failure: the user sees the no-internet toast and the activity closes.
                    onFailure(apiCall, (Throwable) null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                Toast.makeText(LaunchActivity.this, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Fetches the user record by stored id with an empty body. The returned user_name is then
     * passed to updateUserName.
     */
    private void loadUserProfile(final boolean signupFirst) {
        final JsonObject body = new JsonObject();

        String userId = WelraroPrefs.getUserId(this);
        Call<JsonObject> updateUserDetails = ServiceFactory.createService(OnBoardingService.class).performUser2(userId, body);
        updateUserDetails.enqueue(new retrofit2.Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (AppUtils.isSuccessfulResponse(response)) {
                    JsonObject responseJson = response.body();
                    String userName = responseJson.get("user_name").getAsString();
                    // signupFirst passes through unchanged, so the caller's choice between signing
                    // up and opening the inbox survives the extra round trip.
                    updateUserName(userName, signupFirst);
                } else {
                    // Responses that are not accepted share the failure path: it logs an
                    // exception, shows a toast and closes.
                    onFailure(apiCall, (Throwable) null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                AnalyticsManager2.getSharedInstance().getAnalyticsCallback().logException(new IllegalStateException(
                        "user2 PUT call not successful for updating user"));
                Toast.makeText(LaunchActivity.this, "Sorry cannot open ExampleApp", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
