/*
 * A GLSurfaceView that owns one TextureHolder, shares it between a MapHolder and a HudHolder, and
 * forwards every GL callback to both. The map always goes first and the HUD second, so the HUD is
 * drawn over the map. Taps go to the map only; raw touches arrive through onTouch, since
 * onTouchEvent declines them, and are thinned before the map sees them. setSector, setJumpLocation
 * and reset return the view so calls can be chained.
 */
package com.lantazo.gos.activity.explore.map.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import com.lantazo.gos.activity.explore.map.HudHolder;
import com.lantazo.gos.activity.explore.map.MapHolder;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.gl.GLFrameAware;
import com.lantazo.gos.core.ui.gl.GLSurfaceAware;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MarsMapView extends GLSurfaceView implements GLFrameAware, GLSurfaceAware, TapAware {

    long stamp = 0;

    TextureHolder txHolder;
    MapHolder map;
    HudHolder hud;

    /**
     * The context must be a BaseActivity or the casts throw; each holder gets only a weak
     * reference to it.
     */
    public MarsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        txHolder = new TextureHolder(Ref.weak(((BaseActivity) getContext())));

        map = new MapHolder(Ref.weak(((BaseActivity) getContext())), txHolder);
        hud = new HudHolder(Ref.weak(((BaseActivity) getContext())), txHolder);

        // Requests 8 bits per RGBA channel and no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(1);

    }

    @Override public void setRenderer(Renderer r) {
        super.setRenderer(r);
    }

    /**
     * Vertex and texture-coordinate arrays are enabled once around both holders' drawing and
     * switched off afterwards, so the holders can assume they are on.
     */
    @Override public void onDrawFrame(GL10 gl) {
        gl.glFrontFace(GL10.GL_CCW);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        map.onDrawFrame(gl);
        hud.onDrawFrame(gl);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        map.onSurfaceCreated(gl, config);
        hud.onSurfaceCreated(gl, config);
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
        map.onSurfaceChanged(gl, width, height);
        hud.onSurfaceChanged(gl, width, height);
    }

    @Override public boolean onTap(MotionEvent e) {
        return map.onTap(e);
    }

    /**
     * A double tap is first offered as a tap; map.onDoubleTap runs only when that tap was not
     * handled.
     */
    @Override public boolean onDoubleTap(MotionEvent e) {
        return onTap(e) || map.onDoubleTap(e);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Example: after a handled move at 100 ms, a move at 105 ms is dropped (5 is not above 5) and
     * one at 106 ms is passed on; a down is always passed.
     */
    public void onTouch(MotionEvent event) {
        int action = event.getAction();
        // throttle non-down events to at most one per 5 ms after a handled event
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || (event.getEventTime() - stamp > 5)) {
            handleEvent(event);
        }
    }

    /**
     * stamp advances only when the map reports the event handled, so ignored events do not open a
     * new quiet window.
     */
    void handleEvent(MotionEvent event) {
        if (map.onTouchEvent(event)) {
            stamp = event.getEventTime();
        }
    }

    public MarsMapView setSector(int sector) {
        map.setSector(sector);
        return this;
    }

    public MarsMapView setJumpLocation(Pair<Integer, Integer> location) {
        map.setLocationJump(location);
        return this;
    }

    public MarsMapView reset() {
        txHolder.reset();
        map.reset();
        return this;
    }

    /**
     * Unlike reset, it ends the map with onDestroy instead of resetting it; neither method touches
     * the HUD.
     */
    public void destroy() {
        txHolder.reset();
        map.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        map.onPause();
        hud.onPause();

    }

    @Override public void onResume() {
        super.onResume();
        map.onResume();
        hud.onResume();
    }

    public static class ScanStart extends Event {
    }

    public static class JumpToLocation extends Event<Pair<Integer, Integer>> {
        public JumpToLocation(Pair<Integer, Integer> evt) {
            super(evt);
        }
    }
}
