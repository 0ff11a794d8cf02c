/*
 * Fills the row that tells how many order items were left off the receipt.
 */
package co.welraro.sdk.messaging.receipt;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.welraro.sdk.R;

public class ReceiptExtraItemHolder extends BaseReceiptItemHolder<Integer> {

    private TextView extraItemText;

    public ReceiptExtraItemHolder(View itemView) {
        super(itemView);
        extraItemText = (TextView) itemView.findViewById(R.id.extra_header_text);
    }

    @Override
    public void setData(Integer extraCount) {
        Context context = extraItemText.getContext();
        // The count both picks the plural form and fills in the number, so 1 and 2 can read
        // differently.
        String extraItemTextString = context.getResources().getQuantityString(R.plurals.more_items, extraCount, extraCount);
        extraItemText.setText(extraItemTextString);
    }
}
