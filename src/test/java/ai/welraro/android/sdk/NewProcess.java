package ai.welraro.android.sdk;

/**
 * Test support: Robolectric keeps the SDK's static state from one test to the next while each test
 * gets a new Application; this puts the SDK back as a new process finds it, so init runs in full
 * on the test's Application (as it does after a logout).
 */
public final class NewProcess {
    private NewProcess() {
    }

    public static void reset() {
        WelraroLib.initialized = false;
        WelraroCache.INSTANCE.clearAll();
        // The MQTT connection is bound to the previous test's Application and service.
        try {
            java.lang.reflect.Field mqtt = ai.welraro.android.sdk.mqtt.MqttConnection.class.getDeclaredField("instance");
            mqtt.setAccessible(true);
            mqtt.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
