/*
 * Shared Gson parsing for Actionable and its subclasses. initActionable reads the scalar fields
 * from a JSON object, asks PayloadUtils which payload kind applies, then deserializes the payload
 * object into the matching BasePayload subclass. Subclass deserializers create the instance and
 * call initActionable, which is final so the field mapping stays the same for all of them.
 */
package co.welraro.sdk.model;

import co.welraro.sdk.model.carousel.CarouselPayload;
import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;
import co.welraro.sdk.model.tabbedList.TabbedListTextOnlyPayload;
import co.welraro.sdk.utils.PayloadUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class BaseDeserializer<T extends Actionable> implements JsonDeserializer<T> {

    protected final void initActionable(JsonElement json, T actionable, JsonDeserializationContext jsonDeserializationContext) {
        // The cast assumes the element is a JSON object; any other element type throws
        // ClassCastException.
        JsonObject jsonObject = (JsonObject) json;

        // Enums are parsed through the context, so Gson's enum handling maps the JSON string to a
        // constant.
        actionable.type = jsonDeserializationContext.deserialize(jsonObject.getAsJsonPrimitive("type"), Actionable.ActionType.class);
        actionable.uri = jsonDeserializationContext.deserialize(jsonObject.getAsJsonPrimitive("uri"), Actionable.Action.class);
        // Unlike location_required, these two keys are required: a missing key makes get return
        // null and the getAs call throw.
        actionable.actionable_text = jsonObject.get("actionable_text").getAsString();
        actionable.is_default = jsonObject.get("is_default").getAsInt();

        // Optional key; when absent, location_required keeps its default false.
        JsonElement jsonElement = jsonObject.get("location_required");
        if (jsonElement != null) {
            actionable.location_required = jsonElement.getAsBoolean();
        }

        // Must come after the fields above are set, because the partly filled actionable is what
        // PayloadUtils is given to pick the payload kind.
        PayloadUtils.PayLoadType payLoadType = PayloadUtils.getPayLoadType(actionable);
        JsonObject payloadJsonObject = json.getAsJsonObject().getAsJsonObject("payload");
        // A payload kind with no case here leaves payload null; SHOPPING_DETAIL is parsed as
        // OptionsUrlPayload.
        switch (payLoadType) {
            case DEFAULT:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, BasePayload.class);
                break;
            case CAROUSEL_DETAILS:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, CarouselPayload.class);
                break;
            case ID_BASED:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, IdBasedPayload.class);
                break;
            case MESSAGE_BASED:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, MessageBasedPayload.class);
                break;
            case URL_BASED:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, UrlBasedPayload.class);
                break;
            case MOVIE_DETAILS:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, MovieDetailsPayload.class);
                break;
            case TAB_LIST_TEXT_ONLY:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, TabbedListTextOnlyPayload.class);
                break;
            case SHOPPING_DETAIL:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, OptionsUrlPayload.class);
                break;
            case BUSINESS_BASED:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, BusinessBasedPayload.class);
                break;
            case LOCATION_BASED:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, LocationBasedPayload.class);
                break;
            case SHOPPING_DEFAULT:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, ShoppingDefaultPayload.class);
                break;
            case PACKAGENAME_BASED:
                actionable.payload = jsonDeserializationContext.deserialize(payloadJsonObject, PackageBasedPayload.class);
                break;
        }
    }
}
