/*
 * Shared Gson logic that fills an Actionable or a subclass from a JSON object: scalar fields
 * first, then a payload whose class is chosen from the already-set type and uri. Subclass
 * deserializers create the instance and call initActionable.
 */
package ai.welraro.android.sdk.data.api.hsl;

import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyPayload;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@Keep
public abstract class BaseDeserializer<T extends Actionable> implements JsonDeserializer<T> {

    protected final void initActionable(JsonElement json, T actionable, JsonDeserializationContext context) {
        // A non-object element fails this cast with ClassCastException.
        JsonObject jsonObject = (JsonObject) json;
        // An absent key gives null here, and deserializing null yields a null enum.
        actionable.type = context.deserialize(jsonObject.getAsJsonPrimitive("type"), Actionable.ActionType.class);
        actionable.uri = context.deserialize(jsonObject.getAsJsonPrimitive("uri"), Actionable.Uri.class);
        // Both keys are required: a missing one makes get return null, and the next call throws
        // NullPointerException.
        actionable.actionable_text = jsonObject.get("actionable_text").getAsString();
        actionable.is_default = jsonObject.get("is_default").getAsInt();

        // Optional; when it is absent, location_required keeps its default of false.
        JsonElement locationNeeded = jsonObject.get("location_required");

        if (null != locationNeeded) {
            actionable.location_required = locationNeeded.getAsBoolean();
        }

        // Runs after type and uri are assigned, so the resolution sees the parsed values.
        final ActionablePayloadMapper.PayloadType payloadType =
                ActionablePayloadMapper.resolvePayloadType(actionable);

        // With no payload type, which includes an absent or unrecognised type or uri, payload
        // stays null and the payload key is never read.
        if (null == payloadType) {
            return;
        }

        // A missing payload key gives null, and deserializing null leaves payload null.
        JsonObject payloadJson = json.getAsJsonObject().getAsJsonObject("payload");

        switch (payloadType) {
            // Two payload types share UrlBasedPayload.
            case AUTO_LAUNCH:
            case URL_BASED:
                // Each context.deserialize call parses the payload object with Gson's handling for
                // the chosen class, so any registered adapter for that class applies.
                actionable.payload = context.deserialize(payloadJson, UrlBasedPayload.class);
                break;
            case LAUNCH_BOT:
                actionable.payload = context.deserialize(payloadJson, LaunchBotPayload.class);
                break;
            case SHARE_PAYLOAD:
                actionable.payload = context.deserialize(payloadJson, SharePayload.class);
                break;
            case CAROUSEL_DETAILS:
                actionable.payload = context.deserialize(payloadJson, CarouselPayload.class);
                break;
            case MESSAGE_BASED:
                actionable.payload = context.deserialize(payloadJson, MessageBasedPayload.class);
                break;
            case SHOPPING_DETAIL:
                actionable.payload = context.deserialize(payloadJson, OptionsUrlPayload.class);
                break;
            // DEFAULT reads only the four base fields.
            case DEFAULT:
                actionable.payload = context.deserialize(payloadJson, BasePayload.class);
                break;
            case TAB_LIST_TEXT_ONLY:
                actionable.payload = context.deserialize(payloadJson, TabbedListTextOnlyPayload.class);
                break;
            case LINK:
                actionable.payload = context.deserialize(payloadJson, LinkPayload.class);
                break;
            case BUSINESS_BASED:
                actionable.payload = context.deserialize(payloadJson, BusinessBasedPayload.class);
                break;
            case LOCATION_BASED:
                // LOCATION_BASED and LOCATIONS_BASED map to different classes even though their
                // names differ by one letter.
                actionable.payload = context.deserialize(payloadJson, LocationBasedPayload.class);
                break;
            case ID_BASED:
                actionable.payload = context.deserialize(payloadJson, IdBasedPayload.class);
                break;
            case LOCATIONS_BASED:
                actionable.payload = context.deserialize(payloadJson, LocationsBasedPayload.class);
                break;
            case SHOPPING_DEFAULT:
                actionable.payload = context.deserialize(payloadJson, ShoppingDefaultPayload.class);
                break;
            // Any other payload type leaves payload null.
            default:
                break;
        }
    }
}
