/*
 * Implements s0.a_2 by allocating a new bitmap, byte array or int array of the requested size on
 * every call.
 */
package com.clevertap.android.sdk;

import android.graphics.Bitmap;

public class l1 implements s0.a_2 {
    @Override
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public byte[] a(int size) {
        return new byte[size];
    }

    @Override
    public int[] b(int size) {
        return new int[size];
    }
}
