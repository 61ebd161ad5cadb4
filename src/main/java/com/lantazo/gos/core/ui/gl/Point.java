/*
 * A 2D float point with a millisecond timestamp, defaulting to the current wall-clock time, plus a
 * test for lying within the box spanned by two other points.
 */
package com.lantazo.gos.core.ui.gl;

public class Point
{
    public float x;
    public float y;
    public long t;

    public Point()
    {
    }

    public Point( float x, float y )
    {
        this(x, y, System.currentTimeMillis());
    }

    public Point( float x, float y, long time )
    {
        this.x = x;
        this.y = y;
        t = time;
    }

    /**
     * True when the point lies inside or on the axis-aligned box with corners a and b, because the
     * farther corner may be no farther away per axis than the box is wide. With a=(0,0) and
     * b=(10,4), (3,2) gives 7≤10 and 2≤4, so true; (12,2) gives 12>10, so false.
     */
    public boolean isBetween( Point a, Point b )
    {
        double dx = Math.abs(a.x - b.x);
        double dy = Math.abs(a.y - b.y);

        double diffX = Math.max(Math.abs(a.x - x), Math.abs(b.x - x));
        double diffY = Math.max(Math.abs(a.y - y), Math.abs(b.y - y));

        return diffX <= dx && diffY <= dy;
    }
}
