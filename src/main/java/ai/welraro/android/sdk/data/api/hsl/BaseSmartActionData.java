/*
 * Marker interface with no members that bounds the data type of BaseSmartActionModel.
 */
package ai.welraro.android.sdk.data.api.hsl;

import androidx.annotation.Keep;

@Keep
public interface BaseSmartActionData {}
