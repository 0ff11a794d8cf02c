package co.welraro.sdk.mqtt;

import co.welraro.sdk.common.SDKValues;

/**
 * getServerUri builds the address from the SDK-configured host and PORT, without SERVER_URI or
 * HOST.
 */
public class MqttConstants {
    public static final String SERVER_URI = "ssl://staging.mqtt.example:5000";
    public static final String HOST = "staging.mqtt.example";
    public static final int PORT = 5000;
    public static final int KEEP_ALIVE = 60;
    public static final boolean CLEAN_SESSION = false;
    /**
     * Paho takes both values in seconds, so the connect timeout equals the 60-second keep-alive.
     */
    public static final int TIMEOUT = KEEP_ALIVE;

    public static String getServerUri() {
        return SDKValues.getMQTTHost() + ":" + PORT;
    }
}
