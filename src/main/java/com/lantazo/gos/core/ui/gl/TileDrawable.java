/*
 * A rectangle whose texture is the map tile for its sector, zoom level and tile coordinates,
 * fetched from the TextureHolder on every draw instead of the resource passed to StaticDrawable.
 */
package com.lantazo.gos.core.ui.gl;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.map.gl.TextureHolder;

import javax.microedition.khronos.opengles.GL10;

public class TileDrawable extends StaticDrawable
{
    int sector;
    int zoom;
    int map_x;
    int map_y;

    public TileDrawable( float x, float y, float tw, float th, int sector, int zoom, int map_x, int map_y )
    {
        // This class's loadTexture never reads the base resource id, so tx_tile only fills the
        // inherited field.
        super(R.drawable.tx_tile, x, y, tw, th);
        this.sector = sector;
        this.zoom = zoom;
        this.map_x = map_x;
        this.map_y = map_y;
    }

    @Override
    protected int loadTexture( GL10 gl, TextureHolder th )
    {
        return th.loadTileTexture(gl, sector, zoom, map_x, map_y);
    }

    @Override
    public void draw( GL10 gl, TextureHolder th )
    {
        super.draw(gl, th);
    }
}
