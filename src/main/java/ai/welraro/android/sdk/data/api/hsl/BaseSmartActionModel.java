/*
 * Generic JSON model of a smart action: display and voice text, notification and mic flags, raw
 * silent actions, a type, and data typed by T.
 */
package ai.welraro.android.sdk.data.api.hsl;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

@Keep
public class BaseSmartActionModel<T extends BaseSmartActionData> {

    @Keep
    public enum SmartActionType {
        CAROUSEL,
        BUTTON,
        RECEIPT,
        TAB_LIST,
        BANNERS,
        TEXT,
        SILENT,
        SYSTEM,
        NATIVE_ACTION
    }

    @SerializedName("disable_alert_notification")
    boolean notificationDisabled;

    @SerializedName("mic_auto_open")
    boolean autoOpenMic;

    @SerializedName("silent_actions")
    JsonArray silentActions;

    String text;

    /**
     * Parsed by enum constant name; an unrecognised string becomes null.
     */
    SmartActionType type;

    /**
     * Gson fills this with T's class only when the model is parsed with a type that names T, such
     * as through a TypeToken.
     */
    T data;

    @SerializedName("voice_text")
    String voiceText;

    public boolean autoOpenMic() {
        return autoOpenMic;
    }

    public T getData() {
        return data;
    }

    public JsonArray getSilentActions() {
        return silentActions;
    }

    public String getText() {
        return text;
    }

    public SmartActionType getType() {
        return type;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public boolean isNotificationDisabled() {
        return notificationDisabled;
    }
}
