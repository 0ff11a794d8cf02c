package co.welraro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

import ai.welraro.android.sdk.mqtt.MqttCheckService;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import co.welraro.inbox.InboxActivity;

/**
 * The MQTT check a minute after the UI goes to the background. In a class (JVM) of its own:
 * the SDK's MQTT holder, its Paho client and the online flag live as long as the process, so they
 * would carry this test's connection into the next test's sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttCheckJobTest {
    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void mqttIsDroppedAMinuteInTheBackgroundAndBackOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9876500014");
        MqttConnection mqtt = MqttConnection.getInstance(app);
        ActivityController<InboxActivity> inbox = Robolectric.buildActivity(InboxActivity.class).setup();
        assertTrue("connected", TestBackend.idleUntil(mqtt::isConnected, 10000));

        // All UI hidden: the platform trims memory and the check is set for a minute later.
        inbox.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent check = mqttCheck(alarms);
        assertNotNull(check);
        BooleanSupplier closed = TestBackend.mqttClosed(app);
        MqttCheckService service = Robolectric.buildService(MqttCheckService.class, check).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue("dropped while away", TestBackend.idleUntil(() -> closed.getAsBoolean() && !mqtt.isConnected(), 5000));

        // Back on the inbox: the alarm is cancelled and the connection comes back.
        inbox.start().resume();
        assertNull(mqttCheck(alarms));
        assertTrue("reconnected", TestBackend.idleUntil(mqtt::isConnected, 10000));
    }

    private static Intent mqttCheck(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && MqttCheckService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
