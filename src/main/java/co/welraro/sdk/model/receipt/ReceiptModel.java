/*
 * BaseSmartActionModel specialized to carry ReceiptData as its data; it adds nothing else.
 */
package co.welraro.sdk.model.receipt;

import co.welraro.sdk.model.BaseSmartActionModel;

public class ReceiptModel extends BaseSmartActionModel<ReceiptData> {
}
