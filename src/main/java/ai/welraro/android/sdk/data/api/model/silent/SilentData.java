/*
 * Data for a silent action, which is only a list of SilentAction items read through one getter.
 */
package ai.welraro.android.sdk.data.api.model.silent;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;
import ai.welraro.android.sdk.data.api.hsl.SilentAction;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SilentData implements BaseSmartActionData {
    List<SilentAction> items;

    /**
     * Returns the stored list itself, so callers share it; it is null while the field was never
     * set.
     */
    public List<SilentAction> getSilentActions() {
        return items;
    }
}
