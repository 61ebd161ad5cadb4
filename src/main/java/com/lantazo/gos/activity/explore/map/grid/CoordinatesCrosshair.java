/*
 * Draws a crosshair image at the centre of the screen, with a five-digit longitude readout to its
 * left and a latitude readout to its right, all placed in -1..1 screen units. init must run before
 * draw, as it builds the drawables from the surface size; updatePosition swaps only the digit
 * textures of a value that changed.
 */
package com.lantazo.gos.activity.explore.map.grid;

import com.lantazo.gos.activity.explore.map.gl.TextureHolder;
import com.lantazo.gos.core.ui.gl.GLDrawable;
import com.lantazo.gos.core.ui.gl.StaticDrawable;

import javax.microedition.khronos.opengles.GL10;

import static com.lantazo.gos.R.drawable.*;

public class CoordinatesCrosshair implements GLDrawable {

    final static int[] number_resources =
            {tx_number_0, tx_number_1, tx_number_2, tx_number_3, tx_number_4, tx_number_5, tx_number_6, tx_number_7, tx_number_8, tx_number_9};

    StaticDrawable crosshair;
    StaticDrawable[] longitude;
    StaticDrawable[] latitude;

    float width = 0.0F;
    float height = 0.0F;

    volatile int lon = 0;
    volatile int lat = 0;

    /**
     * Pixel sizes become screen units via px / width * 2, and heights are scaled by width / height
     * so the pieces stay square on screen: at 1080x1920 the 192-pixel crosshair gets size 0.356
     * and size2 0.2.
     */
    public void init(int w, int h) {
        width = w;
        height = h;

        float k = width / height;
        float size = 192.0F / width * 2.0F;
        float size2 = size * k;
        float digit = 24.0F / width * 2.0F;
        float digit2 = digit * k;

        crosshair = new StaticDrawable(tx_crosshair2, 0.0F - size / 2.0F, 0.0F + size2 / 2.0F, size, size2);
        longitude = new StaticDrawable[5];
        latitude = new StaticDrawable[5];
        // Longitude digit 0 sits furthest left and digit 4 just left of the crosshair, while
        // latitude digits run rightward from it; size / 1.9 leaves a small gap past half the
        // crosshair.
        for (int n = 0; n < 5; n++) {
            longitude[n] = new StaticDrawable(tx_number_0, 0.0F - (size / 1.9f) - ((5 - n) * digit), 0.0F + (digit2 / 2.0F), digit, digit2);
            latitude[n] = new StaticDrawable(tx_number_0, 0.0F + (size / 1.9f) + (n * digit), 0.0F + (digit2 / 2.0F), digit, digit2);
        }
        // The new digits show the position already known.
        update(longitude, lon);
        update(latitude, lat);
    }

    @Override public void draw(GL10 gl, TextureHolder tx) {
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.0f, 0.0f);
        crosshair.draw(gl, tx);
        for (int n = 0; n < 5; n++) {
            longitude[n].draw(gl, tx);
            latitude[n].draw(gl, tx);
        }
    }

    public void updatePosition(final int lon, final int lat) {
        if (this.lon != lon) {
            this.lon = lon;
            update(longitude, lon);
        }
        if (this.lat != lat) {
            this.lat = lat;
            update(latitude, lat);
        }
    }

    // splits the value into five decimal digits and shows one per drawable
    void update(StaticDrawable[] support, int value) {
        // Before init the arrays are null and init shows the value later. Values must lie in
        // 0..99999; for example, 12345 shows 1,2,3,4,5.
        if (support != null) {
            // Each step peels off one digit by quotient and remainder and keeps leading zeros:
            // 40730 gives n 4, nl 0, nh 7, nt 3, nu 0.
            int n = value / 10000;
            int n0 = value - (n * 10000);
            int nl = n0 / 1000;
            int n1 = n0 - nl * 1000;
            int nh = n1 / 100;
            int n2 = n1 - nh * 100;
            int nt = n2 / 10;
            int nu = n2 - nt * 10;

            support[0].setResourceId(number_resources[n]);
            support[1].setResourceId(number_resources[nl]);
            support[2].setResourceId(number_resources[nh]);
            support[3].setResourceId(number_resources[nt]);
            support[4].setResourceId(number_resources[nu]);
        }
    }
}
