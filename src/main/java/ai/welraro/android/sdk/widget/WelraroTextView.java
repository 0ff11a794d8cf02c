/*
 * TextView that applies a font named either in the welraroFont layout attribute or through
 * setFont, loading it with TypefaceUtil. @Keep stops code shrinking from removing or renaming the
 * class, which layouts reference by its full name.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.WelraroStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;

@Keep
public class WelraroTextView extends AppCompatTextView {

    public WelraroTextView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Reads the attribute only when attributes are supplied and the view is not running in the
     * layout editor preview; the TypedArray is recycled after use, as the API requires.
     */
    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null && !isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, WelraroStyleable.WelraroTextView);
            if (typedArray.hasValue(WelraroStyleable.WelraroTextView_welraroFont))
                setFont(typedArray.getString(WelraroStyleable.WelraroTextView_welraroFont));
            typedArray.recycle();
        }
    }

    /**
     * Anti-aliasing is switched on even when the font fails to load; a null typeface leaves the
     * current typeface in place.
     */
    public void setFont(String fontName) {
        setPaintFlags(getPaintFlags() | Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = TypefaceUtil.getTypeface(getContext(), fontName);
        if (typeface != null)
            setTypeface(typeface);
    }

    public WelraroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WelraroTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
