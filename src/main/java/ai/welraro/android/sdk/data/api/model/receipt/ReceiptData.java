/*
 * Receipt action data with no fields of its own, serving as an empty marker type.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;

@Keep
public class ReceiptData implements BaseSmartActionData {
}
