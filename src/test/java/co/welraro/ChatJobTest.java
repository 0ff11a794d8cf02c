package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import com.google.gson.JsonObject;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.util.ServiceFactory;
import backend.BackendServer;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.service.retrofit.OnBoardingService;

/** Job 8: a signed-up user, connected over MQTT, opens a business's chat from the inbox, sends a message and sees the business typing. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The platform binds the served Paho service; Robolectric needs the binder handed over.
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.onBind(new Intent(app, MqttService.class)));
        TestBackend.pointAppAtIt(app);
        signUp("9876500012");
    }

    @After
    public void tearDown() {
        MqttConnection.getInstance(app).disconnectClient(true);
        TestBackend.stop();
    }

    /** The sign-up flow's SDK calls: temp user, OTP, verify, initial sync, WelraroLib.signUp. */
    private void signUp(String phone) throws Exception {
        OnBoardingService onBoarding = ServiceFactory.createService(OnBoardingService.class);
        JsonObject login = new JsonObject();
        login.addProperty("device_platform", 2);
        login.addProperty("mobile_no", phone);
        onBoarding.tempLogin(login).execute();
        onBoarding.verifyOTP(phone, BackendServer.lastOtp(phone)).execute();
        WelraroPrefs.setUserPhone(app, phone);
        AtomicBoolean done = new AtomicBoolean();
        WelraroLib.performInitialDataSync(new Callback<Boolean>() {
            @Override
            public void success(Boolean synced) {
                WelraroLib.signUp(new SignUpData.Builder("otp").userFullName("Asha Rao").userPhone(phone)
                        .userEmail("asha@example.com").authId(phone).authToken(BackendServer.lastOtp(phone)).build(),
                        new Callback<User>() {
                            @Override
                            public void success(User user) {
                                done.set(true);
                            }

                            @Override
                            public void failure(WelraroException e) {
                                throw e;
                            }
                        });
            }

            @Override
            public void failure(WelraroException e) {
                throw e;
            }
        });
        assertTrue("signed up", TestBackend.idleUntil(done::get, 10000));
    }

    @Test
    public void sendsAMessageFromABusinessChatOpenedInTheInbox() throws Exception {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertTrue("MQTT connected", TestBackend.idleUntil(() -> MqttConnection.getInstance(app).isConnected(), 10000));
        // A channel row's tap, as InboxView hands it to the inbox
        inbox.onItemClick("assistant", 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WelraroMessagingActivity.class.getName(), open.getComponent().getClassName());

        WelraroMessagingActivity chat = Robolectric.buildActivity(WelraroMessagingActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        EditText input = chat.findViewById(R.id.messageEditText);
        View send = chat.findViewById(R.id.sendMessage);
        int before = list.getAdapter().getItemCount();
        send.performClick();
        assertEquals("an empty message is not sent", before, list.getAdapter().getItemCount());

        input.setText("Hello there");
        send.performClick();
        assertTrue("shown at once", TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == before + 1, 100));
        assertTrue("typing shows", TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == before + 2, 5000));
    }
}
