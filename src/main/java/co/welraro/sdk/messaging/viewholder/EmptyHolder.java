/*
 * Sizes a blank spacer row in the chat list by setting its view height from the empty element's
 * sub type.
 */
package co.welraro.sdk.messaging.viewholder;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.database.EmptyChatElement;

public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View itemView) {
        super(itemView);
    }

    public void updateHeight(EmptyChatElement element) {

        // Spacer height depends on the sub type; unknown types collapse to zero
        int emptyType = element.getEmptyElementSubType();
        int height = 0;
        Context context = itemView.getContext();
        switch (emptyType) {
            case EmptyChatElement.ABOVE_QUICK_REPLY:
                height = context.getResources().getDimensionPixelSize(R.dimen.dp64);
                break;
            case EmptyChatElement.REPLACE_QUICK_REPLY:
                height = context.getResources().getDimensionPixelSize(R.dimen.dp46);
                break;
            case EmptyChatElement.REPLACE_TYPING_INDICATOR:
                height = context.getResources().getDimensionPixelSize(R.dimen.dp16);
                break;
            default:
                break;
        }
        // The height is written straight into the view's existing layout params, so they must be
        // present when this runs; the same holder can be resized on each bind.
        itemView.getLayoutParams().height = height;
        itemView.invalidate();
    }
}
