/*
 * Binds BaseSmartActionModel to SilentData, so silent actions carry that list-holding type.
 */
package ai.welraro.android.sdk.data.api.model.silent;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import androidx.annotation.Keep;

@Keep
public class SilentModel extends BaseSmartActionModel<SilentData> {
}
