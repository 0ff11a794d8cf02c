/*
 * Gson deserializer that builds a plain Actionable and fills it through the shared initActionable
 * logic; it takes effect only when registered with Gson for Actionable.
 */
package ai.welraro.android.sdk.data.api.hsl;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

@Keep
public class ActionableDeserializer extends BaseDeserializer<Actionable> {

    @Override
    public Actionable deserialize(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context
    ) throws JsonParseException {
        Actionable actionable = new Actionable();
        initActionable(json, actionable,context);
        return actionable;
    }
}
