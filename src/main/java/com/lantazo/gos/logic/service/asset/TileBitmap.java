/*
 * Mutable holder pairing a loaded tile bitmap with the request id and the URL it came from.
 */
package com.lantazo.gos.logic.service.asset;

import android.graphics.Bitmap;

public class TileBitmap {

    public long id;
    public Bitmap bitmap;
    public String url;

    public TileBitmap(long id, Bitmap bitmap, String url) {
        this.id = id;
        this.bitmap = bitmap;
        this.url = url;
    }
}
