/*
 * Pairs a decoded bitmap with its GL texture name, which is -1 until one is generated.
 */
package com.lantazo.gos.activity.explore.map.gl;

import android.graphics.Bitmap;

class Texture {
    volatile Bitmap bitmap;
    int[] tx;
    volatile boolean loaded = false;

    public Texture() {
        this.tx = new int[1];
        tx[0] = -1;
    }
}
