/*
 * Shows a grid of eight arena hexes and, when a touched hex has a recorded arena, asks the map to
 * jump to that arena's longitude and latitude. Arena records arrive through RecordArena events and
 * are stored by type. A DisplayArenas event saves the event, pauses map rendering and opens the
 * dialog. Closing through dismiss or cancel resumes rendering. The hex views are built in
 * onCreate, and touch handling relies on them.
 */
package com.lantazo.gos.activity.explore.map.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.ExploreActivity;
import com.lantazo.gos.activity.explore.map.gl.MarsMapView;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.sector.SectorArena;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArenasDialog extends EventAwareDialog<ObjectsContainer.DisplayArenas> {
    // ui helpers >>
    SelectableView[] hexes = new SelectableView[8];
    // arenas keyed by their type, which matches the hex index
    Map<Integer, SectorArena> arenas = new ConcurrentHashMap<>();
    // << ui helpers

    public ArenasDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_map_arenas_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UI.typeface(this, "neo",
                R.id.arena_0, R.id.arena_1, R.id.arena_2, R.id.arena_3, R.id.arena_4, R.id.arena_5, R.id.arena_6, R.id.arena_7
        );
        int id;
        // Layout ids are looked up by the names arena_0 to arena_7, so hex index i lines up with
        // arena type i in the map.
        for (int i=0; i<8; i++) {
            id = UI.getFieldId("arena_"+i);
            hexes[i] = new SelectableView(UI.find(this, id));
        }
    }

    // EVENTS >>
    public void onEventMainThread(ObjectsContainer.DisplayArenas event) {
        // An event that arrives while the dialog is already open is ignored, so rendering is not
        // paused a second time.
        if (!isShowing()) {
            save(event);
            ctx().emit(new ExploreActivity.PauseMapRender());
            show();
        }
    }

    /**
     * Delivered off the main thread while touches read the map on the main thread, which is why
     * the map is concurrent. A later record of the same type replaces the earlier one.
     */
    public void onEventAsync(ObjectsContainer.RecordArena event) {
        SectorArena e = event.getPayload();
        arenas.put(e.type, e);
    }
    // << EVENTS

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        for (int i=0; i<hexes.length; i++) {
            // The hex is measured before the hit test so the test uses its current on-screen
            // bounds.
            hexes[i].measure(true);
            if (hexes[i].isSelected(event)) {
                // The hex index is used as the arena type. A touched hex with no recorded arena
                // still ends the scan but leaves the dialog open.
                SectorArena arena = arenas.get(i);
                if (arena != null) {
                    ctx().emit(new MarsMapView.JumpToLocation(Pair.create(arena.lon, arena.lat)));
                    cancel();
                }
                break;
            }
        }
    }

    @Override
    public void dismiss() {
        ctx().emit(new ExploreActivity.ResumeMapRender());
        super.dismiss();
    }

    @Override
    public void cancel() {
        ctx().emit(new ExploreActivity.ResumeMapRender());
        super.cancel();
    }

    @Override
    public void reset() {

    }
}
