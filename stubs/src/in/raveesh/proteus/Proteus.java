// Stand-in for the Proteus tint helper (in.raveesh.proteus): draws a drawable into a bitmap in
// one colour.
package in.raveesh.proteus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class Proteus {

    public static Bitmap tint(Drawable drawable, int color) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable tinted = drawable.mutate();
        tinted.setBounds(0, 0, width, height);
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        tinted.draw(canvas);
        return bitmap;
    }
}
