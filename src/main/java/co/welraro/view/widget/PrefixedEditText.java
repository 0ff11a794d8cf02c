/*
 * An EditText that draws fixed prefix text as its left compound drawable, so the prefix sits
 * before the typed text without being part of the editable content. The prefix colour starts as
 * the field's own text colours and is read again on every draw.
 */
package co.welraro.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class PrefixedEditText extends EditText {

    /**
     * Captured once during construction from the field's text colours.
     */
    private ColorStateList prefixTextColors = getTextColors();

    public PrefixedEditText(Context context) {
        this(context, null);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call replaces the left drawable and clears the top, right and bottom compound
     * drawables.
     */
    public void setPrefix(String prefix) {
        this.setCompoundDrawables(new PrefixDrawable(prefix), null, null, null);
    }

    public void setPrefixTextColor(int color) {
        this.prefixTextColors = ColorStateList.valueOf(color);
    }

    public void setPrefixTextColor(ColorStateList colors) {
        prefixTextColors = colors;
    }

    private class PrefixDrawable extends Drawable {
        private String prefixText = "";

        public PrefixDrawable(String prefix) {
            super();
            this.prefixText = prefix;
            // Bounds span the measured prefix width plus 2 pixels and the text size in height. For
            // example, a width of 40.3 truncates to 40, giving 42.
            this.setBounds(0, 0, (int) getPaint().measureText(prefixText) + 2, (int) getTextSize());
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = getPaint();
            paint.setColor(prefixTextColors.getColorForState(
                    getDrawableState(), 0));
            // getLineBounds returns the first line's baseline; adding the clip top lines the
            // prefix up with the typed text.
            int lineBaseline = getLineBounds(0, null);
            canvas.drawText(prefixText, 0, lineBaseline + canvas.getClipBounds().top, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            // Only glyphs are painted, so the pixels around them stay see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
