/*
 * Renders a pannable tile map with OpenGL and maps touches onto it. Everything is placed in
 * normalized device units: updateGlobals turns the surface size into a tile size (tw, th) and the
 * map's top-left corner (zero_x, zero_y), and center holds the pan offset that centerMap applies
 * as a translation each frame. Drags, inertial flings from SmoothDragSupport and queued jumps
 * change center through updateCenter or jump, which then recompute the window of visible tiles
 * that drawTiles, drawObjects and scan iterate. Tiles are created lazily and cached by row-major
 * id.
 */
package com.lantazo.gos.activity.explore.map;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.MotionEvent;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.map.gl.MarsMapView;
import com.lantazo.gos.activity.explore.map.gl.TextureHolder;
import com.lantazo.gos.activity.explore.map.grid.CoordinatesCrosshair;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.TouchEventAware;
import com.lantazo.gos.core.ui.dialog.AlertDialog;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.gl.GLFrameAware;
import com.lantazo.gos.core.ui.gl.GLSurfaceAware;
import com.lantazo.gos.core.ui.gl.TileDrawable;
import com.lantazo.gos.game.domain.Colony;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapHolder implements GLFrameAware, GLSurfaceAware, TouchEventAware, TapAware, Pausable {

    /**
     * Tile edge in map pixels; jump targets, the crosshair position and tile pixel offsets are all
     * measured in tiles of this size.
     */
    public static final float tile_width = 256f;

    /**
     * Shares this holder, calling updateCenter on each frame while a fling runs.
     */
    SmoothDragSupport smoothDrag = new SmoothDragSupport(this);

    /**
     * Last pointer position in screen pixels, moved on every move event so each move applies only
     * the increment since the previous one.
     */
    float x_orig = 0f, y_orig = 0f;
    /**
     * Pan offset in normalized device units, where the screen spans 2 on each axis; positive x
     * shifts the map right and positive y shifts it up.
     */
    public volatile float center[]  = new float[]{0f, 0f};
    float width = 0.f, height = 0.f;
    /**
     * Tiles needed to cover the screen across and down, plus a margin; the visible window takes
     * half of each on either side of the center tile.
     */
    int nh = 0, nv = 0;
    /**
     * Tile size in normalized units; th is scaled by the aspect ratio so tiles stay square in
     * pixels.
     */
    public float tw  = 1f, th  = 1f;
    public float sf = 1.f;
    /**
     * Top-left corner of the map when center is zero, since the map is laid out symmetrically
     * around the origin.
     */
    public float zero_x = 0f, zero_y = 0f;
    /**
     * Visible tile window; the max bounds are exclusive.
     */
    volatile int x_min, x_max, y_min, y_max;
    public int sector;
    /**
     * Pending target in map pixels (first is x, second is y), applied by the next frame.
     */
    volatile Pair<Integer, Integer> locationJump = null;
    /**
     * Turned off once an explicit jump is set, so later home centering no longer overrides it.
     */
    volatile boolean autocenter = true;
    /**
     * Lazily built tiles keyed by row * h_tiles + column.
     */
    TIntObjectHashMap<TileDrawable> grid = new TIntObjectHashMap<>();
    AlertDialog pd;
    TextureHolder txHolder;
    ObjectsContainer container;
    CoordinatesCrosshair crosshair;
    WeakReference<BaseActivity> ctx;
    ZoomLevel zoom;

    public MapHolder(WeakReference<BaseActivity> ctx, TextureHolder textureHolder) {
        this.ctx = ctx;
        txHolder = textureHolder;
        pd = new AlertDialog(ctx);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pd.dismiss();
            }
        });
        container = new ObjectsContainer(ctx, this);
        crosshair = new CoordinatesCrosshair();
        // Zoom 0 is 98 tiles wide and 16 high, so the halves are 49 and 8.
        zoom = new ZoomLevel(0, 98, 16);
    }

    /**
     * Example: a 1080x1920 surface gives tw = 256/1080*2 ≈ 0.474, sf = 0.5625, th ≈ 0.267, nh =
     * ceil(4.22)+3 = 8, nv = ceil(7.5)+3 = 11, zero_x ≈ -23.2 and zero_y ≈ 2.13.
     */
    public void updateGlobals(int w, int h) {
        width = w;
        height = h;
        sf = width / height;
        tw = tile_width / width * 2f;
        th = tw * sf;
        nh = (int) (Math.ceil(2f / tw)) + 3;
        nv = (int) (Math.ceil(2f / th)) + 3;
        zero_x = 0 - (tw * zoom.h_tiles_half);
        zero_y = 0 + (th * zoom.v_tiles_half);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The jump runs first so the translation below already uses the new center.
        if (locationJump != null) {
            jump();
        }
        smoothDrag.onDrawFrame();
        centerMap(gl);
        processTextures(gl);
        drawTiles(gl);
        drawObjects(gl);
        // Crosshair goes last because it resets the current matrix, dropping the map translation
        // so it stays fixed on screen.
        drawCrosshair(gl);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        txHolder.loadTextureFromResource(gl, R.drawable.tx_tile);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_colony_0);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_colony_1);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_colony_2);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_colony_3);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_crosshair2);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_0);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_1);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_2);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_3);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_4);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_5);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_6);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_7);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_8);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_number_9);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Order matters: the drawing window needs tw, th, nh and nv from updateGlobals.
        updateGlobals(width, height);
        updateDrawingWindow();
        container.init();
        crosshair.init(width, height);
        // Only queues a jump while autocenter is still on.
        centerMapOnHome();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down starts a fresh gesture, each move pans at once while feeding the fling sampler, and
        // up turns the samples into a fling; every event is consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                smoothDrag.reset();
                x_orig = event.getX();
                y_orig = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                smoothDrag.collect(event);
                updateCenter(event);
                break;
            case MotionEvent.ACTION_UP:
                smoothDrag.process();
                break;
        }
        return true;
    }

    @Override
    public boolean onTap(MotionEvent event) {
        if (zoom.id == 0) {
            // Pixels to normalized units with y flipped so up is positive; subtracting center then
            // gives the point on the untranslated map.
            float x =  (  2.f * event.getX() - width )/ width;
            float y =  ( height - 2.f * event.getY() )/ height;
            x -= center[0];
            y -= center[1];
            // Row from the distance below the top edge, column from the distance right of the left
            // edge. With the 1080x1920 values and center zero, a tap at screen center gives column
            // 49, row 8, id 8*98+49 = 833.
            int id = (int) (Math.floor( Math.abs( y - zero_y ) / th ) * zoom.h_tiles + Math.floor( Math.abs( x - zero_x ) / tw ));
            return container.onTap(id, x, y);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return true;
    }

    public void reset() {

    }

    /**
     * The colony arrives later; a jump is queued only if it lies in the current sector and zoom 0
     * and autocenter still hold at that moment.
     */
    public void centerMapOnHome() {
        if (autocenter) {
            Gos.sf().colonyService().getColony().subscribe(new SimpleSubscriber<Colony>() {
                @Override
                public void onNext(Colony colony) {
                    if (colony.sector == sector) {
                        if (zoom.id == 0 && autocenter) {
                            locationJump = Pair.create(colony.lon, colony.lat);
                        }
                    }
                }
            });
        }
    }

    public void centerMap(GL10 gl) {
        gl.glTranslatef(center[0], center[1], 0f);
    }

    /**
     * Moves center by half the tapped point's offset from the screen middle, pulling that point
     * halfway in; a tap 100 px right of center gives xd = -50.
     */
    public void updateCenterAfterTap(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float xc = width / 2f, yc = height / 2f;
        updateCenter( ( ( xc - x) * -1 ) * -0.5f, (yc - y) * 1 * -0.5f);
    }

    public void updateCenter(MotionEvent event) {
        // Pixel deltas since the last move: right is positive x, and because screen y grows
        // downward, a downward move gives a negative yd, matching the upward GL axis.
        int x = (int) event.getX(), y = (int) event.getY();
        float xd = Math.abs(x - x_orig);
        float yd = Math.abs(y - y_orig);
        if (x < x_orig) xd *= -1f;
        if (y > y_orig) yd *= -1f;
        x_orig = x;
        y_orig = y;
        updateCenter(xd, yd);
    }

    /**
     * Takes pixel deltas, scales them to normalized units, then clamps center so the map edge
     * never moves inside the screen edge.
     */
    public void updateCenter(float xd, float yd) {
        xd /= width;
        yd /= height;

        xd *= 2f;
        yd *= 2f;

        center[0] += xd;
        center[1] += yd;

        // (1/tw)*tw is 1, so the limit is the map's half width minus half the screen; with tw ≈
        // 0.474 and 49 half tiles, cut_x ≈ 22.2.
        float cut_x = zoom.h_tiles_half * tw - (1f / tw) * tw;
        float cut_y = zoom.v_tiles_half * th - (1f / th) * th;

        if (Math.abs(center[0]) >= cut_x) {
            center[0] = Math.signum(center[0]) * cut_x;
        }
        if (Math.abs(center[1]) >= cut_y) {
            center[1] = Math.signum(center[1]) * cut_y;
        }
        updateDrawingWindow();
    }

    void processTextures(GL10 gl) {
        txHolder.processTextures(gl);
    }

    void drawTiles(GL10 gl) {
        for (int x = x_min; x < x_max; x++) {
            for (int y = y_min; y < y_max; y++) {
                TileDrawable tile = getTileById(y * zoom.h_tiles + x);
                if (tile != null) {
                    tile.draw(gl, txHolder);
                }
            }
        }
    }

    void drawObjects(GL10 gl) {
        container.draw(gl, txHolder);
        // Per-tile objects are drawn only at zoom 0, over the same tiles as drawTiles.
        if (zoom.id == 0) {
            for (int x = x_min; x < x_max; x++) {
                for (int y = y_min; y < y_max; y++) {
                    int id = y * zoom.h_tiles + x;
                    container.draw(gl, txHolder, id);
                }
            }
        }
    }

    void drawCrosshair(GL10 gl) {
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, 0);
        crosshair.draw(gl, txHolder);
    }

    void updateDrawingWindow() {
        // Tile under the screen center: the map moves opposite to center, hence the negated x, and
        // adding the half counts makes it a 0-based column and row. With center zero and nh = 8
        // the window is columns 45 to 52.
        int curr_x = (int) (-center[0] / tw);
        int curr_y = (int) (center[1] / th);

        curr_x += zoom.h_tiles_half;
        curr_y += zoom.v_tiles_half;

        x_min = Math.max(0, curr_x - nh / 2);
        x_max = Math.min(zoom.h_tiles, curr_x + nh / 2);

        y_min = Math.max(0, curr_y - nv / 2);
        y_max = Math.min(zoom.v_tiles, curr_y + nv / 2);

        // Fraction of the map lying left of (or above) the screen center, times the map size in
        // pixels, gives the crosshair's map-pixel position; center zero yields 0.5*98*256 = 12544
        // and 0.5*16*256 = 2048.
        float dx = Math.abs(-center[0] - zero_x) / (Math.abs(zero_x) * 2.f) * zoom.h_tiles * tile_width;
        float dy = Math.abs(-center[1] - zero_y) / (Math.abs(zero_y) * 2.f) * zoom.v_tiles * tile_width;

        crosshair.updatePosition((int)dx, (int)dy);
    }

    TileDrawable getTileById(int id) {
        TileDrawable drawable = null;
        // Ids at or beyond h_tiles*v_tiles return null, and callers skip them.
        if (id < (zoom.h_tiles * zoom.v_tiles)) {
            drawable = grid.get(id);
            if (drawable == null) {
                int dy = id / zoom.h_tiles;
                int dx = id - zoom.h_tiles * dy;
                float x = zero_x + dx * tw;
                float y = zero_y - dy * th;
                // Geometry is fixed at creation from the current tw, th and zero point; clearGrid
                // drops cached tiles so they are rebuilt.
                drawable = new TileDrawable(x, y, tw, th, sector, zoom.id, (int) (dx * tile_width), (int) (dy * tile_width));
                grid.put(id, drawable);
            }
        }
        return drawable;
    }

    /**
     * Event handlers, delivered while this holder is subscribed between onResume and onPause.
     */
    public void onEventAsync(MarsMapView.ScanStart ev) {
        scan();
    }

    public void onEventAsync(MarsMapView.JumpToLocation ev) {
        // The raw cast leaves the payload's element types unchecked; jump reads them as map-pixel
        // x and y.
        setLocationJump((Pair) ev.getPayload());
    }

    public void onEventAsync(ObjectsContainer.ExplorationStarted ev) {
        container.updateWindRose(ev.getPayload());
    }

    public void onEventAsync(ObjectsContainer.AttackStarted ev) {
        container.updateWindRose(ev.getPayload());
    }

    public void setSector(int sector) {
        this.sector = sector;
    }

    /**
     * A non-null target also turns autocenter off for good; passing null cancels a pending jump
     * without turning it back on.
     */
    public void setLocationJump(Pair<Integer, Integer> loc) {
        synchronized (this) {
            this.locationJump = loc;
        }
        if (loc != null) {
            autocenter = false;
        }
    }

    public void scan() {
        // getMapTileId folds each 2x2 tile block into one id, and the set drops the repeats; tiles
        // (46,6), (47,6), (46,7) and (47,7) all give 3*49+23 = 170.
        TIntHashSet set = new TIntHashSet();
        for (int x = x_min; x < x_max; x++) {
            for (int y = y_min; y < y_max; y++) {
                set.add(getMapTileId(x, y));
            }
        }
        container.scan(sector, set.toArray());
    }

    void jump() {
        Pair<Integer, Integer> loc = locationJump;
        if (loc == null) {
            return;
        }
        int x = loc.first;
        int y = loc.second;
        // Target offset from the map's top-left in normalized units; ax and ay are where it sits
        // with center zero.
        float dx = (x / tile_width) * tw;
        float dy = (y / tile_width) * th;
        float ax = zero_x + dx, ay = zero_y - dy;
        // Distance from the nearer map edge, as zero_x and zero_y lie half the map away from the
        // origin; under 1, half a screen, the target is pushed inward by the shortfall, matching
        // the updateCenter clamp. Example: x = 0 gives ax ≈ -23.2 and diff_x = 0, so ax becomes ≈
        // -22.2 and center[0] ≈ 22.2 = cut_x.
        float diff_x = Math.abs(zero_x) - Math.abs(ax);
        float diff_y = Math.abs(zero_y) - Math.abs(ay);
        if (ax < 0) {
            if (diff_x >= 1) {

            } else {
                ax += 1 - diff_x;
            }
        } else {
            if (diff_x >= 1) {

            } else {
                ax -= 1 - diff_x;
            }
        }
        if (ay < 0) {
            if (diff_y >= 1) {

            } else {
                ay += 1 - diff_y;
            }
        } else {
            if (diff_y >= 1) {

            } else {
                ay -= 1 - diff_y;
            }
        }
        // Negated so the target lands at the screen center.
        center[0] = -ax;
        center[1] = -ay;
        updateDrawingWindow();
        // Cleared last, unless a newer target was stored meanwhile, so the jump is applied only once.
        synchronized (this) {
            if (locationJump == loc) {
                locationJump = null;
            }
        }
    }

    int getMapTileId(int tile_top_left_x, int tile_top_right_y) {
        // Integer halves place each 2x2 tile block on a grid h_tiles_half wide.
        return (tile_top_right_y / 2) * zoom.h_tiles_half + tile_top_left_x / 2;
    }

    void clearGrid() {
        grid.clear();
    }

    /**
     * The dialog is cancelable, including by touching outside it, and cancelling dismisses it.
     */
    void alert(String mess) {
        pd.setMessage(mess);
        pd.show();
    }

    BaseActivity ctx() {
        return ctx.get();
    }

    @Override
    public void onPause() {
        container.onPause();
        // Stops event delivery while paused; onResume subscribes again.
        ctx().unsubscribe(this);
    }

    @Override
    public void onResume() {
        container.onResume();
        ctx().subscribe(this);
    }
    
    public void onDestroy() {
        ctx().unsubscribe(this);
    }
}
