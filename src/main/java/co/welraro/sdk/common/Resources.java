/*
 * Thin static wrappers: colours and drawables go through ContextCompat, which picks the platform
 * call that suits the running API level, and strings come straight from the given Context.
 */
package co.welraro.sdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Resource lookups that work the same on every API level.
 */
public class Resources {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static String getString(Context context, int stringRes) {
        return context.getString(stringRes);
    }
}
