package co.welraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import ai.welraro.android.sdk.WelraroLib;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;

import ai.welraro.android.sdk.NewProcess;
import backend.BackendServer;

/**
 * Test support: the replacement backend (stubs/backend) on loopback, and the app pointed at it
 * through its own setting, the stored API base, re-initialising the SDK as SetEnvironmentActivity
 * does.
 */
public final class TestBackend {
    public static final int HTTP_PORT = 8765;
    public static final String API_BASE = "http://127.0.0.1:" + HTTP_PORT;

    private TestBackend() {
    }

    public static void start() throws IOException {
        BackendServer.start(HTTP_PORT, BackendServer.APP_MQTT_PORT);
    }

    public static void stop() {
        BackendServer.stop();
    }

    public static void pointAppAtIt(Application app) {
        WelraroPrefs.setApiBase(app, API_BASE);
        // init runs once per process and the SDK's statics outlive each test's Application: start
        // it afresh with the stored base, as the next cold start would.
        NewProcess.reset();
        // bindService reaches the manifest's MqttService as on a phone (Robolectric hands out no binder).
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.onBind(new Intent(app, MqttService.class)));
        WelraroLib.init(AppLifecycleTracker.getInstance().createInitData(app, WelraroPrefs.getApiBase(app)));
    }

    /**
     * Turns true once Paho's service has told the app, by its local broadcast, that a connection has
     * closed. A person comes back after that, not within the instant while the old connection still
     * closes: the next client shares its handle and would take that late close as its own.
     */
    public static BooleanSupplier mqttClosed(Context context) {
        AtomicBoolean closed = new AtomicBoolean();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if ("disconnect".equals(intent.getStringExtra("MqttService.callbackAction"))) closed.set(true);
            }
        }, new IntentFilter("MqttService.callbackToActivity.v0"));
        return closed::get;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** As idleUntil, moving the clock on: for screens whose endless animations run only as it moves (ShadowChoreographer paused). */
    public static boolean idleForUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
