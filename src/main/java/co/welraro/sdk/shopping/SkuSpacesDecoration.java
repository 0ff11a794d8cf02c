/*
 * Adds horizontal spacing around SKU items in a RecyclerView.
 */
package co.welraro.sdk.shopping;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SkuSpacesDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SkuSpacesDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Only the first item gets a left gap. With space 8 the row reads 8, item, 8, item, 8, so
        // the gap between two items is never doubled.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = space;
        } else {
            outRect.left = 0;
        }
        outRect.right = space;
    }
}
