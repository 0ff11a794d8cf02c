package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.cache.FormDao;
import ai.welraro.android.sdk.data.local.cache.TaskDao;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import co.welraro.inbox.InboxActivity;

/** The initial sync before sign-up, the sync on return to the foreground, and the network's return. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void syncFillsTheDatabaseAndRunsAgainOnReturnAndReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9800000071");
        // the initial sync finished all its tasks before the sign-up went on
        assertNotNull(DataHelper.getBusiness("pizzaplace"));
        assertEquals(1, TaskDao.getInstance().getTasksForBusiness(DataHelper.getBusiness("pizzaplace").getId()).size());
        assertNotNull(FormDao.getInstance().findForm(201, true));

        // the first screen after sign-up brings the app to the foreground: the form auto-fill data arrives
        Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).setup();
        assertTrue(TestBackend.idleUntil(() -> "Mumbai".equals(FormDao.getInstance().getAutoFillData().get("city")), 10000));
        assertEquals("Asha Rao", FormDao.getInstance().getAutoFillData().get("name"));

        // back from the background with the business sync due, it runs again
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        PrefUtils.setLastBusinessDataSyncTime(app, 0);
        Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).setup();
        assertTrue(TestBackend.idleUntil(() -> PrefUtils.getLastBusinessDataSyncTime(app) > 0, 10000));

        // the network returns: MQTT is connected again
        BooleanSupplier closed = TestBackend.mqttClosed(app);
        MqttConnection.getInstance(app).disconnect();
        assertTrue(TestBackend.idleUntil(() -> closed.getAsBoolean() && !MqttConnection.getInstance(app).isConnected(), 5000));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestBackend.idleUntil(() -> MqttConnection.getInstance(app).isConnected(), 10000));
    }
}
