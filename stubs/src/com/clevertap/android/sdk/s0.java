// Stand-in for the part of CleverTap's GIF decoder (obfuscated com.clevertap.android.sdk.s0) that the
// tree's l1 implements: the interface through which the decoder gets its bitmaps and arrays.
package com.clevertap.android.sdk;

import android.graphics.Bitmap;

public class s0 {

    public interface a_2 {
        Bitmap a(int width, int height, Bitmap.Config config);

        byte[] a(int size);

        int[] b(int size);
    }
}
