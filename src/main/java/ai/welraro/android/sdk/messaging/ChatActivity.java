/*
 * Chat screen built on MessagingActivity that supplies its own layout, initializes the library
 * from the Application when needed before the superclass setup runs, and then switches on three
 * display flags.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.InitDataCallback;
import ai.welraro.android.sdk.R;

import android.os.Bundle;

import androidx.annotation.Keep;

@Keep
public class ChatActivity extends MessagingActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.welraro_activity_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so initialization is already done when the superclass setup
        // runs; it is skipped when the library is already initialized or the Application does not
        // implement InitDataCallback.
        if (!WelraroLib.isInitialized() && getApplication() instanceof InitDataCallback) {
            InitDataCallback clientSetupDataCallback = (InitDataCallback) getApplication();
            WelraroLib.init(clientSetupDataCallback.getClientSetupData());
        }
        super.onCreate(savedInstanceState);
        // These flags are set only after super.onCreate returns, so during the superclass's own
        // onCreate work they still hold their previous values.
        addTaskboxIfAnHourPassed = true;
        addTaskboxOnChannelLaunch = true;
        showToolbarSubtitle = true;
    }
}
