/*
 * Holds one order item's detail list, which is null until the field is assigned.
 */
package co.welraro.sdk.model.receipt;

import java.util.List;

public class OrderItem {

    List<OrderItemDetails> order_item_details;

    public List<OrderItemDetails> getOrderItemDetails() {
        return order_item_details;
    }

}
