/*
 * Vertical list of receipt views, rebuilt from a ReceiptData on each updateContent. It holds an
 * optional subheader, detail rows for at most the first three order items, and a more-items row
 * for the rest. Each row is inflated, added to this layout and filled by a holder that is not
 * kept.
 */
package co.welraro.sdk.messaging.receipt;

import android.content.Context;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.model.receipt.OrderItem;
import co.welraro.sdk.model.receipt.OrderItemDetails;
import co.welraro.sdk.model.receipt.ReceiptData;
import co.welraro.sdk.model.receipt.ReceiptSubheader;

import java.util.List;

public class ReceiptDetailsContainer extends LinearLayout {

    /**
     * Cap on rendered order items: for a receipt with 5 items, items 0 to 2 are drawn and the
     * extra row reports 2.
     */
    private static final int MAX_ITEMS_TO_SHOW = 3;

    public ReceiptDetailsContainer(Context context) {
        this(context,null);
    }

    public ReceiptDetailsContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ReceiptDetailsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateContent(@NonNull ReceiptData data){
        // Clearing first keeps repeated binds of a recycled row from stacking new rows under the
        // old ones.
        removeAllViews();

        initItems(data);
    }

    private void initItems(@NonNull ReceiptData data){
        LayoutInflater inflater = LayoutInflater.from(getContext());

        ReceiptSubheader subheader = data.getSubheader();
        // The subheader view is added only if at least one of its four texts is non-empty.
        if (!TextUtils.isEmpty(subheader.getHeaderOne()) || !TextUtils.isEmpty(subheader.getHeaderTwo())
                || !TextUtils.isEmpty(subheader.getBodyOne()) || !TextUtils.isEmpty(subheader.getBodyTwo())) {
            View subHeaderView = inflateAndAddView(inflater,R.layout.receipt_sub_header);
            ReceiptSubHeaderHolder subHeaderHolder = new ReceiptSubHeaderHolder(subHeaderView);
            subHeaderHolder.setData(data.getSubheader());
        }

        int totalItemCount = data.getTotalItemCount();

        List<OrderItem> orderItems = data.getOrderItems();

        // Bounded by both the reported total and the cap, so a total of 2 renders two items and no
        // extra row.
        for (int i = 0; i < totalItemCount && i < MAX_ITEMS_TO_SHOW; i++) {
            List<OrderItemDetails> orderItemDetailsList = orderItems.get(i).getOrderItemDetails();
            int count = orderItemDetailsList.size();

            for (int j = 0; j < count; j++) {
                View itemDetailView = inflateAndAddView(inflater, R.layout.receipt_item_details);
                ReceiptItemDetailsHolder itemDetailsHolder = new ReceiptItemDetailsHolder(itemDetailView);
                itemDetailsHolder.setData(orderItemDetailsList.get(j));
                boolean isLastElement = (j == count - 1);
                //Show a divider after an item's last detail when the receipt has more than one item
                boolean showDivider = isLastElement && totalItemCount > 1;
                itemDetailsHolder.showItemDivider(showDivider);
            }
        }

        if (totalItemCount > MAX_ITEMS_TO_SHOW) {
            View extraItemView = inflateAndAddView(inflater, R.layout.receipt_extra_details);
            ReceiptExtraItemHolder extraItemHolder = new ReceiptExtraItemHolder(extraItemView);
            extraItemHolder.setData(totalItemCount - MAX_ITEMS_TO_SHOW);
        }
    }

    private View inflateAndAddView(@NonNull LayoutInflater inflater, @LayoutRes int resource) {
        // Inflating against this layout without attaching gives the child this container's layout
        // params, and addView then adds it at the end.
        View view = inflater.inflate(resource, this, false);
        addView(view);
        return view;
    }
}
