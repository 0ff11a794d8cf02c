/*
 * JSON model of a user record with credentials, display details, an MQTT URL, and waiting and OTP
 * verification flags; snake_case keys map to camelCase fields through SerializedName.
 */
package ai.welraro.android.sdk.data.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class User2Response {
    @Keep
    private String id;

    @Keep
    private String password;

    @SerializedName("user_name")
    @Keep
    private String userName;

    /**
     * Keyed by its field name; like otpVerified, it stays false when the key is absent.
     */
    @Keep
    private boolean waiting;

    @SerializedName("mqtt_url")
    @Keep
    private String mqttUrl;

    @SerializedName("name")
    @Keep
    private String name;

    @SerializedName("email")
    @Keep
    private String email;

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Keep
    private String createdAt;

    @SerializedName("otp_verified")
    @Keep
    private boolean otpVerified;

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public String getMqttUrl() {
        return mqttUrl;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isOtpVerified() {
        return otpVerified;
    }
}
