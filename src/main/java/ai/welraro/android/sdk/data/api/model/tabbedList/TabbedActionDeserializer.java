/*
 * Builds a TabbedListTextOnlyActionable from JSON in two steps: initActionable fills the base
 * Actionable fields, then four optional string keys are copied through the setters. A key that is
 * absent leaves its field null, so the result never fails just because one of these four keys is
 * missing.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.BaseDeserializer;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

@Keep
public class TabbedActionDeserializer extends BaseDeserializer<TabbedListTextOnlyActionable> {

    @Override
    public TabbedListTextOnlyActionable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        TabbedListTextOnlyActionable actionable = new TabbedListTextOnlyActionable();
        // Runs before the extra keys are read so the base fields are set no matter which of the
        // optional keys appear.
        initActionable(json, actionable, context);

        // The cast throws ClassCastException when the element is not a JSON object, for example an
        // array.
        final JsonObject jsonObject = (JsonObject) json;

        // get returns null only for an absent key; a key set to JSON null yields JsonNull, whose
        // getAsString throws UnsupportedOperationException, and a number is turned into its text
        // form.
        JsonElement jsonElement = jsonObject.get("emoji");
        if (jsonElement != null) {
            actionable.setEmoji(jsonElement.getAsString());
        }

        jsonElement = jsonObject.get("expired_text");
        if (jsonElement != null) {
            actionable.setExpiredText(jsonElement.getAsString());
        }

        jsonElement = jsonObject.get("option_selected_text");
        if (jsonElement != null) {
            actionable.setOptionSelectedText(jsonElement.getAsString());
        }

        jsonElement = jsonObject.get("option_unselected_text");
        if (jsonElement != null) {
            actionable.setOptionUnselectedText(jsonElement.getAsString());
        }

        return actionable;
    }
}
