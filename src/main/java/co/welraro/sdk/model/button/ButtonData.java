/*
 * Smart-action payload listing actionable items; the getter returns the list itself, which stays
 * null unless something assigns it.
 */
package co.welraro.sdk.model.button;

import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseSmartActionData;

import java.util.List;

public class ButtonData implements BaseSmartActionData {
    List<Actionable> items;

    public List<Actionable> getItems() {
        return items;
    }
}
