/*
 * Receipt content used as smart-action data: a header, subheader, order item groups, footer and
 * item count, exposed through getters only. total_item_count is stored on its own and is not
 * computed from order_items.
 */
package co.welraro.sdk.model.receipt;

import co.welraro.sdk.model.BaseSmartActionData;

import java.util.List;

public class ReceiptData implements BaseSmartActionData {
    String header;
    ReceiptSubheader subheader;
    List<OrderItem> order_items;
    ReceiptFooter footer;
    int total_item_count;

    public String getHeader() {
        return header;
    }

    public ReceiptSubheader getSubheader() {
        return subheader;
    }

    public List<OrderItem> getOrderItems() {
        return order_items;
    }

    public ReceiptFooter getFooter() {
        return footer;
    }

    public int getTotalItemCount() {
        return total_item_count;
    }

}
