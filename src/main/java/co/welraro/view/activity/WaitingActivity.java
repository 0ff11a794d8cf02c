/*
 * Shows the waiting-list screen and, once the user is no longer waiting, switches it to a welcome
 * view. onCreate picks the waiting or welcome layout from the stored user status and starts a user
 * sync. While the screen is resumed, it listens on EventBus for UserResyncDone to switch to
 * welcome without reopening. Leaving the screen, by stopping it or by either button, posts
 * WaitingDialogClosed. Its shouldCloseApp flag is true exactly when the user is still waiting.
 */
package co.welraro.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.welraro.R;
import co.welraro.events.WaitingDialogClosed;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.async.SyncUserService;
import co.welraro.sdk.events.UserResyncDone;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class WaitingActivity extends Activity implements View.OnClickListener {

    TextView bannerText;
    TextView messageText;
    TextView bodyText;

    public static void launch(Context context) {
        Intent i = new Intent(context, WaitingActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);

        bannerText = (TextView) findViewById(R.id.waiting_banner);
        bodyText = (TextView) findViewById(R.id.waiting_body);
        messageText = (TextView) findViewById(R.id.waiting_message);

        findViewById(R.id.waiting_button).setOnClickListener(this);
        findViewById(R.id.waiting_off_button).setOnClickListener(this);

        // Both waiting branches format the same body with the stored name. Only the first showing,
        // before the welcome-shown flag is set, uses the first-time message and logs
        // Traffic_Queue_Complete.
        if(User.isStatusWaiting()) {
            if(User.hasWaitingWelcomeShown()) {
                bodyText.setText(String.format(Locale.ENGLISH,getResources().getString(R.string.waiting_body), Preferences.getName()));
                messageText.setText(R.string.waiting_message_waiting);
            }else {
                bodyText.setText(String.format(Locale.ENGLISH,getResources().getString(R.string.waiting_body), Preferences.getName()));
                messageText.setText(R.string.waiting_message);
                Analytics.log("Traffic_Queue_Complete").addPair("Was_Action_Performed", false).isKpi().send();
            }
        } else {
            bannerText.setText(R.string.waiting_banner_welcome);
            findViewById(R.id.waiting_container_waitingOff).setVisibility(View.VISIBLE);
            findViewById(R.id.waiting_container_waitingOn).setVisibility(View.GONE);
            User.setWasWaitingInvoked(false);
            Analytics.log("Queue_Completed").isKpi().send();
        }
        // Started on every create, whichever layout is shown.
        SyncUserService.start(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check keeps repeated onResume calls from registering twice; onStop unregisters.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The first stop marks the welcome as shown, so a later launch gets the returning-user
        // message.
        if(!User.hasWaitingWelcomeShown()) {
            User.setWaitingWelcomeShown(true);
        }

        if(User.isStatusWaiting()) {
            EventBus.getDefault().post(new WaitingDialogClosed().setShouldCloseApp(true));
        } else {
            EventBus.getDefault().post(new WaitingDialogClosed().setShouldCloseApp(false));
        }

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called on the main thread by EventBus for each UserResyncDone while registered. It only acts
     * when the stored status is waiting and the resync succeeded, and only flips to welcome when
     * the response says not waiting. Any exception from reading the response is caught and
     * printed.
     */
    public void onEventMainThread(UserResyncDone event) {
        if(User.isStatusWaiting() && event.isSuccess()) {
            try {
                if(!event.getResyncResponse().isWaiting()) {
                    bannerText.setText(R.string.waiting_banner_welcome);
                    findViewById(R.id.waiting_container_waitingOff).setVisibility(View.VISIBLE);
                    findViewById(R.id.waiting_container_waitingOn).setVisibility(View.GONE);
                    User.setWasWaitingInvoked(false);
                    User.setWaitingStatus(false);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(User.isStatusWaiting() && !User.hasWaitingWelcomeShown()) {
            User.setWaitingWelcomeShown(true);
        }
        if(User.isStatusWaiting()) {
            EventBus.getDefault().post(new WaitingDialogClosed().setShouldCloseApp(true));
        } else {
            EventBus.getDefault().post(new WaitingDialogClosed().setShouldCloseApp(false));
            Analytics.log("Queue_Completed").isKpi().send();
        }
        finish();
    }
}
