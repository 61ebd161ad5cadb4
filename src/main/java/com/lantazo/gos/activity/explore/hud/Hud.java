/*
 * Runs the explore map's button overlay, with buttons for scan, home, arenas and favourites, and
 * turns taps on them into events emitted through the hosting activity. init wraps the four views
 * and listens for the colony, and it enables the home button only when the colony lies in the
 * sector being shown. onTap checks the buttons in a fixed order. Double taps are handled exactly
 * like single taps.
 */
package com.lantazo.gos.activity.explore.hud;

import android.util.Pair;
import android.view.MotionEvent;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.ExploreActivity;
import com.lantazo.gos.activity.explore.map.gl.MarsMapView;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.logic.service.sound.SoundService;

import java.lang.ref.WeakReference;

public class Hud implements TapAware {
    /**
     * Built once and reused for every scan tap instead of being allocated on each tap.
     */
    static final MarsMapView.ScanStart scan_start = new MarsMapView.ScanStart();
    /**
     * Held weakly, so ctx() returns null once the activity has been collected.
     */
    WeakReference<BaseActivity> ctx;
    SoundService sfx = Gos.sf().soundService();
    SelectableView scan;
    SelectableView home;
    SelectableView favs;
    SelectableView arena;
    MarsMapView.JumpToLocation homeJump;

    public Hud(BaseActivity ctx) {
        this.ctx = Ref.weak(ctx);
    }

    /**
     * Must run before the first tap, because onTap dereferences the four views created here.
     */
    public void init(final int sector) {
        UI.typeface(ctx(), "neo", R.id.map_scan_label, R.id.map_arena_label, R.id.map_favs_label);

        scan = new SelectableView(UI.find(ctx(), R.id.map_scan));
        favs = new SelectableView(UI.find(ctx(), R.id.map_favs));
        home = new SelectableView(UI.find(ctx(), R.id.map_home));
        arena = new SelectableView(UI.find(ctx(), R.id.map_arena));

        Gos.sf().colonyService().getColony().observeOn(Gos.main).subscribe(new SimpleSubscriber<Colony>() {
            @Override
            public void onNext(Colony colony) {
                // Only a colony in the sector being viewed gets a jump target and a visible home
                // button; otherwise homeJump stays null.
                if (colony.sector == sector) {
                    homeJump = new MarsMapView.JumpToLocation(Pair.create(colony.lon, colony.lat));
                    home.show();
                }
            }
        });
    }

    @Override
    public boolean onTap(MotionEvent event) {
        scan.measure(false);
        home.measure(false);
        arena.measure(true);
        favs.measure(true);

        // Scan and home consume the tap by returning true. Arena and favs are each tested
        // independently, may both emit, and still return false.
        if (scan.isSelected(event)) {
            sfx.sonar();
            scan();
            return true;
        }

        if (home.isSelected(event)) {
            jumpHome();
            return true;
        }

        if (arena.isSelected(event)) {
            ctx().emit(new ObjectsContainer.DisplayArenas());
        }

        if (favs.isSelected(event)) {
            // The cast requires the host activity to be an ExploreActivity.
            int sector = ((ExploreActivity) ctx()).getSector();
            ctx().emit(new ObjectsContainer.DisplayFavs(sector));
        }
        return false;
    }

    void scan() {
        ctx().emit(scan_start);
    }

    void jumpHome() {
        // homeJump is null until the colony subscription delivers a colony in this sector, and
        // until then the tap does nothing.
        if (homeJump != null) {
            ctx().emit(homeJump);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return onTap(event);
    }

    BaseActivity ctx() {
        return ctx.get();
    }
}
