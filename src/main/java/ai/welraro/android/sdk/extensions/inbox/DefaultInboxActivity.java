package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.internal.AndroidUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * <p>{@link DefaultInboxActivity} is a predefined class which shows
 * {@link InboxView} with default UI.</p>
 * <p>You can launch it by directly calling {@link DefaultInboxActivity#launch}</p>
 *
 * @see InboxView
 */
public final class DefaultInboxActivity extends SdkBaseActivity {
    private boolean hideBackMenuItem;
    private InboxView inboxView;

    boolean languageChanged = false;

    /**
     * Only records the change. The screen is rebuilt on the next onResume, not while it is in the
     * background.
     */
    private BroadcastReceiver languageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("intent_filter_action_language_changed")) {
                languageChanged = true;
            }
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, DefaultInboxActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads an optional boolean from the application's manifest meta-data. If the app info or
     * meta-data is missing, the flag stays false.
     */
    private void loadHideBackMenuSetting() {
        final ApplicationInfo appInfo = AndroidUtils.getApplicationInfo();

        if (appInfo != null && appInfo.metaData != null) {
            hideBackMenuItem = appInfo.metaData.getBoolean("ai.welraro.android.sdk.inbox.hide.back.menu.item", false);
        }
    }

    /**
     * Finishes this instance and starts a new one, so onCreate runs again with the changed
     * language. The new instance's languageChanged starts false.
     */
    private void restart(Context context) {
        finish();
        launch(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops here when the base class says so. In that case no views or receivers are set up.
        if (shouldReturnFromOnCreate()) {
            return;
        }

        setContentView(R.layout.welraro_activity_default_inbox);

        inboxView = findViewById(R.id.inbox_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(WelraroLib.getUser().getFirstName());

        loadHideBackMenuSetting();

        // Runs only when the manifest flag does not hide the back item.
        if (!hideBackMenuItem) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Registered from onCreate until onDestroy rather than per resume, so a language change
        // made on another screen is still seen when this one returns.
        IntentFilter intentFilter = new IntentFilter("intent_filter_action_language_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(languageChangedReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageChangedReceiver);
        // Null when onCreate returned early, before the inbox was inflated.
        if (inboxView != null) {
            inboxView.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts the same as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        inboxView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts before resuming the inbox.
        if (languageChanged) {
            restart(this);
        }
        inboxView.onResume();
    }
}
