// Stand-in for the Proteus tinting ImageView (in.raveesh.proteus.ImageView): the library is not
// served by any registry. A plain ImageView.
package in.raveesh.proteus;

import android.content.Context;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
