/*
 * Draws the map's scan effect and crosshair grid in OpenGL and handles pocket-collection events.
 * onSurfaceCreated loads textures, onSurfaceChanged sizes the geometry, and onDrawFrame draws each
 * frame as a vertical sweep line, then a horizontal one, then the tiles. A ScanStart event sets
 * the volatile scanning flag that the draw path reads, and the vertical sweep clears it after
 * bouncing off both edges. CollectPocket checks gateway range, asks the colony service to collect,
 * and shows a toast. Event handlers are registered only between onResume and onPause.
 */
package com.lantazo.gos.activity.explore.map;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.activity.explore.map.gl.MarsMapView;
import com.lantazo.gos.activity.explore.map.gl.TextureHolder;
import com.lantazo.gos.activity.explore.map.grid.ObjectDrawable;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Weak;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.gl.GLFrameAware;
import com.lantazo.gos.core.ui.gl.GLSurfaceAware;
import com.lantazo.gos.core.ui.gl.StaticDrawable;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyType;
import com.lantazo.gos.game.domain.sector.ResourcePocket;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.util.SectorUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class HudHolder implements GLFrameAware, GLSurfaceAware, Pausable {
    /**
     * Tile size in pixels; updateGlobals converts it to clip-space units.
     */
    static final float tile_width = 192f;
    int width;
    int height;
    float sf = 1f;
    float tw = 0f;
    float th = 0f;
    float x_drift = 0f;
    float y_drift = 0f;
    /**
     * Counts the edge bounces of the vertical line in the current sweep; the ScanStart handler
     * also resets it.
     */
    volatile int vedge = 0;
    /**
     * Per-frame step across the 2-unit clip space, so crossing the screen takes about 34 frames
     * (34 × 0.06 = 2.04).
     */
    float x_delta = .06f;
    float y_delta = .06f;
    volatile boolean scanning = false;
    volatile boolean stop = false;
    StaticDrawable[] lines = new StaticDrawable[2];
    StaticDrawable overlay;
    StaticDrawable[] tiles;
    Weak<BaseActivity> ctx;
    TextureHolder txHolder;
    volatile Toast toast;

    public HudHolder(Weak<BaseActivity> ctx, TextureHolder txHolder) {
        this.ctx = ctx;
        this.txHolder = txHolder;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawHud(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Scan lines are rebuilt on every surface change, but generateTiles keeps the grid from
        // the first call.
        updateGlobals(width, height);
        generateTiles();
        generateScanLines();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        txHolder.loadTextureFromResource(gl, R.drawable.tx_map_scan_vline);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_map_scan_hline);
        txHolder.loadTextureFromResource(gl, R.drawable.tx_crosshair);
    }

    void updateGlobals(int w, int h) {
        width = w;
        height = h;
        // Example: 1080×1920 gives sf = 0.5625, tw = 192/1080·2 ≈ 0.3556 and th = 0.2, which is
        // also 192 px of the 1920 height. That keeps each tile square on screen.
        sf = (float) width / (float) height;
        tw = (tile_width / width) * 2;
        th = tw * sf;
    }

    void drawHud(GL10 gl) {
        // Order matters: scanVertical may end the scan, and scanHorizontal then snaps its line
        // back to 0 in the same frame.
        scanVertical(gl);
        scanHorizontal(gl);
        drawTiles(gl);
    }

    void overlay(GL10 gl) {
        gl.glLoadIdentity();
        if (scanning) {
            overlay.draw(gl, txHolder);
        }
    }

    void scanVertical(GL10 gl) {
        gl.glLoadIdentity();
        if (scanning) {
            // Trace: drift climbs by 0.06 until it reaches 2, where it clamps, flips direction and
            // sets vedge to 1. It then falls below 0, clamps and sets vedge to 2, so a scan is one
            // pass right and back.
            x_drift += x_delta;
            if (x_drift >= 2f) {
                x_delta *= -1f;
                x_drift = 2f;
                vedge++;
            } else if (x_drift < 0f) {
                x_delta *= -1f;
                x_drift = 0f;
                vedge++;
            }
            // the sweep ends once the line has bounced off both edges
            if (vedge >= 2) {
                scanning = false;
                stop = false;
                vedge = 0;
                // Restores positive deltas so the next scan starts moving right and downward
                // again, whichever direction the lines were heading.
                if (x_delta < 0f) {
                    x_delta *= -1f;
                }
                if (y_delta < 0f) {
                    y_delta *= -1f;
                }
            }
        } else {
            // When idle, the line is parked at its starting offset.
            x_drift = 0f;
        }
        gl.glTranslatef(x_drift + 0f, 0f, 0f);
        lines[0].draw(gl, txHolder);
    }

    void scanHorizontal(GL10 gl) {
        gl.glLoadIdentity();
        if (scanning) {
            // The horizontal line bounces between 0 and -2 but never ends the scan itself; it
            // stops only when scanVertical clears scanning.
            y_drift -= y_delta;
            if (y_drift < -2f) {
                y_delta *= -1f;
                y_drift = -2f;
            }
            if (y_drift > 0) {
                y_delta *= -1f;
                y_drift = 0f;
            }
        } else {
            y_drift = 0f;
        }
        gl.glTranslatef(0f, y_drift + 0f, 0f);
        lines[1].draw(gl, txHolder);
    }

    void drawTiles(GL10 gl) {
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, 0f);
        // tiles is null until onSurfaceChanged has run generateTiles.
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].draw(gl, txHolder);
        }
    }

    void generateScanLines() {
        // Line thickness of 32 divided by the screen dimension. Each line starts 0.05 beyond the
        // left or top edge.
        float lw = 32 / (float) width;
        lines[0] = new StaticDrawable(R.drawable.tx_map_scan_vline, -1f - 0.05f, 1f, lw, 2f);
        lw = 32 / (float) height;
        lines[1] = new StaticDrawable(R.drawable.tx_map_scan_hline, -1f, 1f + 0.05f, 2f, lw);
        overlay = new StaticDrawable(R.drawable.tx_map_scan_overlay, -1f, 1f, 2f, 2f);
    }

    void generateTiles() {
        if(tiles == null) {
            // With tw ≈ 0.3556, tpx = 5, and mx = (2 − 1.778)/2 − 0.3556 ≈ −0.244. This centres
            // the whole tiles and then shifts the start one tile outward.
            int tpx = (int) (2f / tw);
            int tpy = (int) (2f / th);
            // center the grid and start one tile outside the visible area
            float my = ((2f - (tpy * th)) / 2f) - th;
            float mx = ((2f - (tpx * tw)) / 2f) - tw;

            // Adds two extra columns and rows so the outward shift still covers both opposite
            // edges.
            tpx = (int) (2f / tw) + 2;
            tpy = (int) (2f / th) + 2;
            tiles = new StaticDrawable[tpx * tpy];
            for (int j = 0; j < tpy; j++) {
                for (int i = 0; i < tpx; i++) {
                    tiles[j * tpx + i] = new StaticDrawable(R.drawable.tx_crosshair, -1f + i * tw + mx, 1f - j * th - my, tw, th);
                }
            }
        }
    }

    public void onEventAsync(MarsMapView.ScanStart e) {
        // A ScanStart that arrives mid-sweep is ignored and does not restart the scan.
        if (!scanning) {
            vedge = 0;
            scanning = true;
        }
    }

    public void onEventAsync(ObjectsContainer.CollectPocket e) {
        final ObjectDrawable drw = e.getPayload();
        final ResourcePocket pocket = (ResourcePocket) drw.object;
        final ColonyService service = Gos.sf().colonyService();

        // zip waits for both the colony and the gateway technology. An exception thrown in the
        // combiner skips the collect call and goes to onError.
        Observable.zip(service.getColony(), service.getTechnology(TechnologyType.GATEWAY.type()), new Func2<Colony, Technology, Boolean>() {
            @Override
            public Boolean call(Colony colony, Technology technology) {
                // A pocket in the colony's own sector is always allowed. Otherwise the sector
                // distance must not exceed the gateway level: distance 3 with level 2 is rejected.
                if (colony.sector != pocket.sector && SectorUtil.sectorDistance(colony.sector, pocket.sector) > technology.level) {
                    throw new IllegalStateException();
                }
                return true;
            }
        }).flatMap(new Func1<Boolean, Observable<ResponseMessage>>() {
            @Override
            public Observable<ResponseMessage> call(Boolean aBoolean) {
                // The count is decremented locally before the server call, and it is not restored
                // if the call fails.
                pocket.count--;
                if (pocket.count <= 0) {
                    drw.hide();
                }
                return service.collectResource(pocket.type, pocket.value);
            }
        }).observeOn(Gos.main).subscribe(new SimpleSubscriber<ResponseMessage>() {
            @Override
            public void onNext(ResponseMessage r) {
                // Only a non-null response with status 200 shows the reward toast.
                if (r != null && r.status == 200) {
                    displayToast(pocket);
                } else {
                    UI.error();
                }
            }

            @Override
            public void onError(Throwable e) {
                UI.error();
                // Only the gateway range check produces the specific alert; other errors show just
                // the generic error.
                if (e instanceof IllegalStateException) {
                    UI.alert(ctx(), R.string.msg_insufficient_gateway);
                }
                super.onError(e);
            }
        });
    }

    void displayToast(ResourcePocket pocket) {
        LayoutInflater inflater = ctx().getLayoutInflater();
        View layout = inflater.inflate(R.layout.main_map_pocket_toast,
                (ViewGroup) ctx().findViewById(R.id.toast_container));

        // Type 1 is oil and type 2 is water; any other type is labelled metal.
        int label = R.string.resources_metal;
        if (pocket.type == 1) {
            label = R.string.resources_oil;
        } else if (pocket.type == 2) {
            label = R.string.resources_water;
        }
        UI.text(layout, R.id.toast_message, label);
        UI.typeface(layout, "neo", R.id.toast_message);
        UI.text(layout, R.id.toast_value, "+ " + UI.formatRaw((int) pocket.value));
        UI.typeface(layout, "neo", R.id.toast_value);
        // Cancels the previous toast so that quick successive collections replace it instead of
        // queueing.
        if (toast != null) {
            toast.cancel();
        }
        Toast t = new Toast(ctx());
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setDuration(Toast.LENGTH_SHORT);
        t.setView(layout);
        t.show();
        toast = t;
    }

    @Override
    public void onPause() {
        // Unregistering here stops scan and collect events from reaching this holder while the
        // activity is paused.
        ctx().unsubscribe(this);
    }

    @Override
    public void onResume() {
        ctx().subscribe(this);
    }

    BaseActivity ctx() {
        return ctx.get();
    }
}
