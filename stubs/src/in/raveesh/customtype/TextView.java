// Stand-in for the CustomType font TextView (in.raveesh.customtype.TextView): the library is not
// served by any registry. A plain TextView; fonts are set through TypefaceLoader.
package in.raveesh.customtype;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
