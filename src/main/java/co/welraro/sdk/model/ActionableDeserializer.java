/*
 * Gson deserializer that builds a plain Actionable through its protected no-argument constructor
 * and fills every field with the shared initActionable logic.
 */
package co.welraro.sdk.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ActionableDeserializer extends BaseDeserializer<Actionable> {

    @Override
    public Actionable deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Actionable actionable = new Actionable();
        initActionable(jsonElement, actionable, jsonDeserializationContext);
        return actionable;
    }
}
