/*
 * Turns the end of a drag into an inertial fling. reset on touch down clears the samples, collect
 * on each move keeps the latest ten positions with y negated so up is positive, and process on
 * release fits a straight line from the oldest to the newest sample and derives a starting speed.
 * While a fling is active, onDrawFrame steps along that line by speed times elapsed time, decays
 * the speed, and passes the step to MapHolder.updateCenter as a pixel delta.
 */
package com.lantazo.gos.activity.explore.map;

import android.view.MotionEvent;

import com.lantazo.gos.core.ui.gl.Point;

import java.util.Deque;
import java.util.LinkedList;

public class SmoothDragSupport {

    Deque<com.lantazo.gos.core.ui.gl.Point> points = new LinkedList<>();

    /**
     * Fling speed in pixels per millisecond, at most 2.5.
     */
    volatile float velocity;
    /**
     * Oldest and newest sample of the gesture; each frame's step is measured from p2.
     */
    Point p1;
    Point p2;
    Point p3 = new Point();

    /*
     * quadratic coefficients for the next point and the drag line y = slope * x + intercept
     */
    float quadA, quadB, quadC;
    float slope, intercept;

    long lastFrame;

    volatile boolean processed = false;

    MapHolder map;

    public SmoothDragSupport(MapHolder map) {
        this.map = map;
    }

    public void reset() {
        processed = false;
        points.clear();
    }

    public void collect(MotionEvent event) {
        int historySize = event.getHistorySize();
        if (historySize > 0) {
            for (int i = 0; i < historySize; i++) {
                push( new Point(event.getHistoricalX(i), -event.getHistoricalY(i), event.getHistoricalEventTime(i) ) );
            }
        }
        push( new Point ( event.getX(), -event.getY(), event.getEventTime() ));
    }

    public void process() {
        log(points);
        // push caps the deque at ten, so this needs a full buffer; shorter gestures never fling.
        if (points.size() >= 10) {//ignore short gestures
            p1 = points.pollFirst();
            p2 = points.pollLast();
            points.clear();

            // An oldest-to-newest distance under 50 pixels also cancels the fling.
            if (!hasMinimumSwipeDistance()) {
                processed = false;
                return;
            }

            if (p1 != null && p2 != null) {
                if (p1.x != p2.x) {
                    slope = (p1.y - p2.y) / (p1.x - p2.x);
                    intercept = p1.y - slope * p1.x;
                } else {// vertical line
                    slope = 0;
                    intercept = 0;
                }
                quadA = 1;
                // With y2 = slope*p2.x + intercept, quadB is -2*y2, setting up (y - y2)^2 =
                // slope^2*d^2/(slope^2+1) for the point a distance d from p2 along the line.
                quadB = -2 * intercept - 2 * slope * p2.x;
            }

            // 300 px in 100 ms gives 3, capped to 2.5; equal timestamps divide to infinity, which
            // the cap also turns into 2.5.
            velocity = (float) Math.min(2.5, findDistanceBetweenPoint() / (p2.t - p1.t));

            // Timing restarts at release so the first frame measures from now.
            p2.t = System.currentTimeMillis();
            lastFrame = p2.t;

            processed = true;
        } else {
            processed = false;
        }

    }

    private boolean hasMinimumSwipeDistance() {
        return findDistanceBetweenPoint() >= 50;
    }

    private float findDistanceBetweenPoint() {
        return (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
    }

    public void onDrawFrame( ) {
        if (processed) {
            long currentTimeMillis = System.currentTimeMillis();
            long msDiff = currentTimeMillis - lastFrame;

            // The step uses the speed from before this frame's decay.
            float distance = velocity * msDiff;
            velocity = decay(velocity, currentTimeMillis - p2.t);

            // The fling fades out once a frame's step is 0.3 pixels or less, though processed
            // stays set.
            if (distance > 0.3) {

                quadC = (float) (Math.pow(slope * p2.x + intercept, 2)
                        - (slope * slope * (distance * distance) / (slope * slope + 1)));

                float discriminant = quadB * quadB - quadA * 4 * quadC;

                if (slope != 0 && discriminant > 0) {
                    // Takes the lower root first and switches to the other root when
                    // p3.isBetween(p1, p2) holds.
                    p3.y = (-quadB - (float) Math.sqrt(discriminant)) / (quadA * 2);
                    p3.x = (p3.y - intercept) / slope;
                    if (p3.isBetween(p1, p2)) {// use positive value
                        p3.y = (-quadB + (float) Math.sqrt(discriminant)) / (quadA * 2);
                        p3.x = (p3.y - intercept) / slope;
                    }
                } else if (slope == 0) {
                    // A level or a vertical swipe (both leave slope 0): the next point lies
                    // straight on from p2, away from p1.
                    boolean level = p1.x != p2.x;
                    p3.x = p2.x + (level ? Math.signum(p2.x - p1.x) * distance : 0);
                    p3.y = p2.y + (level ? 0 : Math.signum(p2.y - p1.y) * distance);
                }

                lastFrame = currentTimeMillis;

                // The x step is capped at 30 pixels per frame; y is not capped.
                float xd = Math.min(30, Math.abs(p3.x - p2.x));
                if (p3.x < p2.x) {
                    xd *= -1f;
                }
                float yd = Math.abs(p3.y - p2.y);

                if (p3.y < p2.y) {
                    yd *= -1f;
                }

                map.updateCenter(xd, yd);
            }
        }
    }

    private void push(Point point) {
        points.add(point);
        // Keeps only the ten newest samples.
        if (points.size() > 10) {
            points.poll();
        }
    }

    private void log(Deque<com.lantazo.gos.core.ui.gl.Point> points) {
    }

    private float decay(float value, long diff) {
        float r = 0f;
        // Scales speed by 0.85, 0.8 or 0.7 by band; from 2.5 it runs 2.125, 1.81, 1.54.
        if (value > 0.2f) {
            r = value * 0.85f;
        } else if (value > 0.1f) {
            r = value * 0.8f;
        } else {
            r = value * 0.7f;
        }
        return r;
    }

}
