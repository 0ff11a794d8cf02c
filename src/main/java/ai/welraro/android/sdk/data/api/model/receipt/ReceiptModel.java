/*
 * Binds BaseSmartActionModel to ReceiptData, so a receipt action's data is typed as that empty
 * class.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import androidx.annotation.Keep;

@Keep
public class ReceiptModel extends BaseSmartActionModel<ReceiptData> {
}
