/*
 * A text span that measures and draws the text it covers in a typeface loaded by name through
 * TypefaceLoader, with subpixel text positioning on. Both callbacks apply the same settings, so
 * measured widths match the drawn text.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import in.raveesh.customtype.TypefaceLoader;

public class TypefaceSpan extends MetricAffectingSpan {

    Context mContext;
    String mTypefaceName;

    public TypefaceSpan(Context mContext, String mTypefaceName) {
        this.mContext = mContext;
        this.mTypefaceName = mTypefaceName;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(TypefaceLoader.get(mContext, mTypefaceName));
        // OR-ing the flag keeps the paint's other flags as they were.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(TypefaceLoader.get(mContext, mTypefaceName));
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
