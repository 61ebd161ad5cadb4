package com.lantazo.gos.activity.explore.map;

/**
 * Fixed tile grid size; integer halves round down, so 98 and 16 give 49 and 8.
 */
public class ZoomLevel {

    public int id;

    //num tiles horizontally
    public int h_tiles;

    //num tiles vertically
    public int v_tiles;

    //num tiles horizontally / 2
    public int h_tiles_half;

    //num tiles vertically / 2
    public int v_tiles_half;

    public ZoomLevel(int id, int h_tiles, int v_tiles) {
        this.id = id;
        this.h_tiles = h_tiles;
        this.v_tiles = v_tiles;
        h_tiles_half = this.h_tiles / 2;
        v_tiles_half = this.v_tiles / 2;
    }
}
