/*
 * Gson fills this holder with a type string and an untyped JsonObject of data. A source-only
 * string annotation lists its two type values. Unlike the payload classes beside it, it has no
 * Parcel support.
 */
package ai.welraro.android.sdk.data.api.hsl;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class SilentAction {
    /**
     * With SOURCE retention, lint and the compiler can check uses of SilentActionType, but none of
     * it remains at runtime.
     */
    @Keep
    @StringDef({TYPE_APP_SHORTCUT, TYPE_REMINDERS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SilentActionType {
    }

    @SilentActionType
    public static final String TYPE_APP_SHORTCUT = "APP_SHORTCUT";
    public static final String TYPE_REMINDERS = "NON_UI_REMINDERS";
    /**
     * Kept as a raw JsonObject, so callers read its contents by key according to the type value.
     */
    JsonObject data;
    String type;

    public JsonObject getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
