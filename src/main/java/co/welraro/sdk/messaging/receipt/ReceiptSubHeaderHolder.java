/*
 * Fills the receipt subheader with two headers and two bodies, each hidden when empty, so any of
 * the four may be missing.
 */
package co.welraro.sdk.messaging.receipt;

import android.view.View;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.model.receipt.ReceiptSubheader;

public class ReceiptSubHeaderHolder extends BaseReceiptItemHolder<ReceiptSubheader> {

    private TextView header1;
    private TextView header2;
    private TextView body1;
    private TextView body2;

    public ReceiptSubHeaderHolder(View itemView) {
        super(itemView);
        header1 = (TextView) itemView.findViewById(R.id.header_1);
        header2 = (TextView) itemView.findViewById(R.id.header_2);
        body1 = (TextView) itemView.findViewById(R.id.body_1);
        body2 = (TextView) itemView.findViewById(R.id.body_2);
    }

    @Override
    public void setData(ReceiptSubheader data) {
        // ReceiptDetailsContainer adds this view only when at least one of the four texts is
        // non-empty, so all four are never hidden together.
        setText(header1, data.getHeaderOne());
        setText(header2, data.getHeaderTwo());
        setText(body1, data.getBodyOne());
        setText(body2, data.getBodyTwo());
    }
}
