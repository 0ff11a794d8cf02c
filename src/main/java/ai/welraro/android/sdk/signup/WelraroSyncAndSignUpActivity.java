/*
 * Signs a user up after making sure the initial data sync has run, showing a progress view
 * meanwhile, and then routes to a channel or the default inbox. The launch methods pack the
 * sign-up data and routing details into intent extras, and onCreate copies them into fields.
 * startInitialSync runs the one-time sync when the preference flag is unset, then calls signUp. A
 * sync failure shows a non-cancelable error dialog whose positive button finishes the activity.
 * Sign-up success picks the destination from the fields, and failure shows a toast; both paths
 * finish.
 */
package ai.welraro.android.sdk.signup;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.NetworkUtils;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.widget.EmojiDialog;
import ai.welraro.android.sdk.widget.WelraroSignupProgessView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;

public final  class WelraroSyncAndSignUpActivity extends SdkBaseActivity implements EmojiDialog.ButtonClickListener {

    /**
     * Parcelable sign-up payload passed unchanged to WelraroLib.signUp.
     */
    private SignUpData signUpData;
    /**
     * When null or empty, a successful sign-up opens the default inbox instead of a channel.
     */
    private String businessViaName;
    private String source;
    private String automatedMessage;
    private String customMessage;
    /**
     * Read with getBoolean, so it is false when started through launch, which never sets this
     * extra.
     */
    private boolean displayCustomMessage;

    @Keep
    public static void launch(Context context, SignUpData data) {
        // Passes nulls for via name, message and source, so success leads to the default inbox.
        launch(context,data,null,null,null);
    }

    @Keep
    public static void launch(Context context, SignUpData data,
                              String businessViaName, String automatedMessage, String source) {

        // Carries an automated message; the custom-message extras stay absent, so signUp falls
        // back to the automated message when a via name is set.
        Intent intent = new Intent(context, WelraroSyncAndSignUpActivity.class);
        intent.putExtra("intent_extra_key_business_via_name", businessViaName);
        intent.putExtra("intent_extra_source", source);
        intent.putExtra("intent_extra_key_sign_up_data", data);
        intent.putExtra("intent_extra_key_automated_message", automatedMessage);
        context.startActivity(intent);

    }


    @Keep
    public static void launchWithCustomMessage(Context context, SignUpData data,
                              String businessViaName, String message, String source, boolean displayCustomMessage) {

        // The custom message takes priority over any automated message in signUp's routing.
        Intent intent = new Intent(context, WelraroSyncAndSignUpActivity.class);
        intent.putExtra("intent_extra_key_business_via_name", businessViaName);
        intent.putExtra("intent_extra_source", source);
        intent.putExtra("intent_extra_key_sign_up_data", data);
        intent.putExtra("intent_extra_key_message", message);
        intent.putExtra("intent_extra_key_display_custom_message", displayCustomMessage);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.welraro_activity_sync_and_signup);
        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));
        WelraroSignupProgessView welraroSignupProgessView = (WelraroSignupProgessView) findViewById(IdRes.pv_sign_up);
        // The progress view is shown before the sync starts and is never hidden here, because
        // every outcome either finishes the activity or covers it with a dialog.
        welraroSignupProgessView.show();
        Bundle extras = getIntent().getExtras();
        // getExtras is assumed non-null; both launch methods always put extras.
        signUpData = extras.getParcelable("intent_extra_key_sign_up_data");
        businessViaName = extras.getString("intent_extra_key_business_via_name");
        source = extras.getString("intent_extra_source");
        automatedMessage = extras.getString("intent_extra_key_automated_message");
        customMessage = extras.getString("intent_extra_key_message");
        displayCustomMessage = extras.getBoolean("intent_extra_key_display_custom_message");
        startInitialSync();
    }

    private void startInitialSync() {
        // The sync runs only once per install state. The flag is set on success before sign-up, so
        // a later launch skips straight to signUp.
        if (!PrefUtils.isInitialDataSyncDone(this)) {
            WelraroLib.performInitialDataSync(new Callback<Boolean>() {
                @Override
                public void success(Boolean aBoolean) {
                    PrefUtils.setInitialDataSyncDone(WelraroSyncAndSignUpActivity.this);
                    signUp();
                }

                @Override
                public void failure(WelraroException e) {
                    // A failed initial sync stops the flow here; signUp is not attempted.
                    showSignUpError();
                }
            });
        } else {
            signUp();
        }
    }

    private void showSignUpError() {
        // Returns early when the activity is finishing, so no dialog is added to an activity that
        // is going away.
        if (AndroidUtils.isFinishing(this)) return;
        String subtitle;
        // The subtitle tells a connectivity problem apart from other init failures by checking
        // network availability at the time of the error.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            subtitle = getString(StringRes.welraro_init_network_error);
        } else {
            subtitle = getString(StringRes.welraro_init_error);
        }
        // Character.toChars turns the code point into a String, which is the emoji shown on the
        // dialog. The empty third text and "got it" fill the remaining button labels.
        EmojiDialog emojiDialog = EmojiDialog
                .getInstance(new String(Character.toChars(0x1F615)),
                        getString(StringRes.welraro_signup_error),
                        subtitle,
                        "",
                        getString(StringRes.got_it));
        // Non-cancelable, so the only exit is the positive button, which finishes the activity
        // through onPositiveButtonClicked.
        emojiDialog.setCancelable(false);
        emojiDialog.show(getSupportFragmentManager(), "init_failed");
    }

    private void signUp() {
        Callback<User> callback = new Callback<User>() {
            @Override
            public void success(User user) {
                // Routing order: a custom message wins, then an automated message, then a plain
                // channel launch; without a via name, an implicit intent opens the default inbox.
                if(ValidationUtils.notNullNonEmpty(businessViaName)) {
                    if(ValidationUtils.notNullNonEmpty(customMessage)) {
                        Router.launchChannelWithCustomMesssage(WelraroSyncAndSignUpActivity.this, businessViaName, customMessage, source,  displayCustomMessage);
                    } else if(ValidationUtils.notNullNonEmpty(automatedMessage)) {
                        Router.launchChannelWithMesssage(WelraroSyncAndSignUpActivity.this, businessViaName, automatedMessage, source);
                    } else {
                        Router.launchChannel(WelraroSyncAndSignUpActivity.this, businessViaName, source);
                    }
                } else {
                    // Resolution relies on an activity registered for this action; the intent
                    // names no component.
                    Intent intent = new Intent("ai.welraro.android.sdk.launch.default.inbox");
                    startActivity(intent);
                }
                // Finishing after routing keeps this activity out of the back stack.
                finish();
            }

            @Override
            public void failure(WelraroException e) {
                Toast.makeText(WelraroSyncAndSignUpActivity.this,
                        getString(StringRes.welraro_signup_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        WelraroLib.signUp(signUpData, callback);
    }

    @Override
    public void onPositiveButtonClicked() {
        finish();
    }

    @Override
    public void onNeutralButtonClicked() {

    }
}
