/*
 * Specializes BaseSmartActionModel with NativeActionData as its type argument and adds no members.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import androidx.annotation.Keep;

@Keep
public class NativeActionModel extends BaseSmartActionModel<NativeActionData> {
}
