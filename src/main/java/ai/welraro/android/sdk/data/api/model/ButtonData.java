/*
 * Smart-action payload mapped by Gson from JSON, holding a list of Actionable items that getItems
 * returns unchanged, or null when the key is absent.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ButtonData implements BaseSmartActionData {
    List<Actionable> items;

    public List<Actionable> getItems() {
        return items;
    }
}
