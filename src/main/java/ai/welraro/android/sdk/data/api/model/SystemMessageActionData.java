/*
 * Gson-mapped system-message payload that pairs an event name, read from event_name, with a
 * SystemMessagePayload of agent details; both getters return their fields unchanged.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SystemMessageActionData implements BaseSmartActionData {

    @SerializedName("event_name")
    private String eventName;

    private SystemMessagePayload payload;

    public String getEventName() {
        return eventName;
    }

    public SystemMessagePayload getPayload() {
        return payload;
    }
}
