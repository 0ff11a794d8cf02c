// Stand-in for the CustomType typeface loader (in.raveesh.customtype.TypefaceLoader): loads a
// font from the app's assets once and keeps it; a font the assets lack gives null (the default
// typeface).
package in.raveesh.customtype;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceLoader {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface get(Context context, String assetPath) {
        if (!cache.containsKey(assetPath)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                typeface = null;
            }
            cache.put(assetPath, typeface);
        }
        return cache.get(assetPath);
    }
}
