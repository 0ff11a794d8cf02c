/*
 * Turns a spacing element into an empty item of fixed height. The element's type picks one of
 * three dimension resources, converted to whole pixels.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.data.api.model.EmptyChatElement;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChatSpacingViewHolder extends RecyclerView.ViewHolder {

    public ChatSpacingViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The height is written into the item's existing layout params, so the view must already have
     * them. For example, type 2 gives the pixel size of dp46, and type 7 gives 0.
     */
    public void applyLayoutHeight(EmptyChatElement element) {
        int type = element.getType();
        int heightForLayout = 0;
        Context context = itemView.getContext();
        // The spacing type selects the height; unknown types collapse the item
        switch (type) {
            case 1:
                heightForLayout = context.getResources().getDimensionPixelSize(DimenRes.dp64);
                break;
            case 2:
                heightForLayout = context.getResources().getDimensionPixelSize(DimenRes.dp46);
                break;
            case 3:
                heightForLayout = context.getResources().getDimensionPixelSize(DimenRes.dp16);
                break;
            default:
                break;
        }
        itemView.getLayoutParams().height = heightForLayout;
        itemView.invalidate();
    }
}
