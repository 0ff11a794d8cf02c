/*
 * Text span that switches a range of text to a named font loaded through TypefaceUtil. It applies
 * the font both when text is measured and when it is drawn, so layout widths match the rendered
 * glyphs.
 */
package ai.welraro.android.sdk.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

    private Context context;

    private String fontName;

    public TypefaceSpan(Context context, String fontName) {
        this.context = context;
        this.fontName = fontName;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(TypefaceUtil.getTypeface(context, fontName));
        // ORing in the subpixel flag keeps any flags already set on the paint.
        tp.setFlags(tp.getFlags()| Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(TypefaceUtil.getTypeface(context, fontName));
        p.setFlags(p.getFlags()| Paint.SUBPIXEL_TEXT_FLAG);
    }
}
