/*
 * Loads fonts from the app's assets by name and keeps them in one static cache, with all access
 * synchronized on the map.
 */
package ai.welraro.android.sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {

    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Loads "fonts/<fontName>.ttf", so "Regular" maps to fonts/Regular.ttf. On failure it logs and
     * returns null without caching anything, so a later call tries the asset again.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontName)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontName + ".ttf");
                    typefaceCache.put(fontName, typeface);
                } catch (Exception ex) {
                    Log.e("TypefaceUtil", "Could find typeface **" + fontName + "** because " + ex.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(fontName);
        }
    }
}
