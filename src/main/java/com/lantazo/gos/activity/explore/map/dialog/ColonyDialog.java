/*
 * Shows details of one map colony and offers scan, attack and favourite actions. A DisplayColony
 * event saves the colony, opens the dialog, pauses map rendering and fills in its coordinates.
 * handleDisplay then fetches the colony's use record, and invalidate fills in the owner and shows
 * either a running attack countdown or the action buttons. The buttons start disabled;
 * checkDependencies enables them from the spy drone and gateway technology levels, and the gateway
 * level caps how many sectors away an attack may reach. Touches are hit-tested on ACTION_DOWN
 * only, and closing the dialog resumes map rendering.
 */
package com.lantazo.gos.activity.explore.map.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.activity.explore.ExploreActivity;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.dialog.ColonyAwareDialog;
import com.lantazo.gos.game.domain.ColonyScan;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyType;
import com.lantazo.gos.game.domain.sector.SectorColony;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;
import com.lantazo.gos.game.domain.sector.SectorObject;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.util.SectorUtil;

import java.lang.ref.WeakReference;

public class ColonyDialog extends ColonyAwareDialog<ObjectsContainer.DisplayColony> {
    // ui helpers >>
    ImageButton attack;
    ImageButton scan;
    ImageButton favourite;
    /**
     * Set by invalidate and cleared by reset. Touching the progress bar reads its owner id and
     * fleet.
     */
    volatile SectorColonyUse colonyUse;
    /**
     * Non-null only while an attack countdown is shown. showProgressBar creates it and reset stops
     * it.
     */
    ProgressBar progressBar;
    // << ui helpers

    public ColonyDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_map_colony_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UI.typeface(this, "neo",
                R.id.map_site_header, R.id.map_site_lon,R.id.map_site_lat,R.id.map_site_delim1,R.id.map_site_delim2,
                R.id.map_site_sector, R.id.map_colony_username, R.id.map_colony_age_label, R.id.map_colony_age_value,
                R.id.map_colony_metal_label, R.id.map_colony_metal_value, R.id.map_colony_oil_label, R.id.map_colony_oil_value,
                R.id.map_colony_water_label, R.id.map_colony_water_value, R.id.map_colony_mechs_label, R.id.map_colony_mechs_value,
                R.id.map_colony_button_attack_txt, R.id.map_colony_button_scan_txt, R.id.map_colony_progress_label
        );
        attack = new ImageButton(
                (ImageView) findViewById(R.id.map_colony_button_attack_img),
                (TextView) findViewById(R.id.map_colony_button_attack_txt),
                "#fddbb4", "#7e7e7e"
        );
        // Both action buttons stay disabled until checkDependencies receives the required
        // technology levels.
        attack.disable();
        scan = new ImageButton(
                (ImageView) findViewById(R.id.map_colony_button_scan_img),
                (TextView) findViewById(R.id.map_colony_button_scan_txt),
                "#fddbb4", "#7e7e7e"
        );
        scan.disable();
        favourite = new ImageButton(
                (ImageView) findViewById(R.id.map_colony_favourite)
        );
    }

    @Override
    public void reset() {
        colonyUse = null;
        if (progressBar != null) {
            // The bar is detached and cancelled before the reference is dropped, so its countdown
            // stops and it releases its views.
            progressBar.detach();
            progressBar.cancel();
            progressBar = null;
        }
        // Buttons stay hidden and fields show "-" until a fresh use record arrives.
        attack.hide();
        scan.hide();
        UI.text(this, R.id.map_colony_username, "-");
        UI.text(this, R.id.map_colony_age_value, "-");
        UI.text(this, R.id.map_colony_metal_value, "-");
        UI.text(this, R.id.map_colony_oil_value, "-");
        UI.text(this, R.id.map_colony_water_value, "-");
        UI.text(this, R.id.map_colony_mechs_value, "-");
    }

    // EVENTS >>
    public void onEventMainThread(ObjectsContainer.DisplayColony event) {
        // A second DisplayColony while the dialog is open is ignored, so rendering is not paused
        // twice.
        if (!isShowing()) {
            save(event);
            show();
            ctx().emit(new ExploreActivity.PauseMapRender());
            SectorObject object = event.getPayload();
            UI.text(this, R.id.map_site_sector, String.valueOf(object.sector));
            UI.text(this, R.id.map_site_lon, String.valueOf(object.lon));
            UI.text(this, R.id.map_site_lat, String.valueOf(object.lat));
            handleDisplay();
        }
    }

    /**
     * Clears everything, including a running countdown, and then fetches the use record again.
     */
    public void onEventMainThread(ObjectsContainer.RefreshColony event) {
        reset();
        handleDisplay();
    }

    /**
     * The payload is the updated use record, so invalidate can start a countdown for the
     * dispatched attack.
     */
    public void onEventMainThread(ObjectsContainer.AttackDispatched event) {
        invalidate(event.getPayload());
    }
    // << EVENTS

    void handleDisplay() {
        // The saved DisplayColony payload is read here as a SectorColony, for its id.
        SectorColony e = event.getPayload();
        Gos.sf().sectorService().getSectorColonyUse(e.id)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<SectorColonyUse>() {
                    @Override
                    public void onNext(SectorColonyUse obj) {
                        invalidate(obj);
                    }
                });
    }

    void invalidate(SectorColonyUse payload) {
        colonyUse = payload;
        // Owner fields are filled only when info is present. Resource values reset to the no-data
        // text and change only after a successful scan.
        if (payload.info != null) {
            UI.image(this, R.id.map_colony_avatar, UI.getDrawableId("av" + payload.info.avatarId));
            UI.text(this, R.id.map_colony_username, payload.info.username);
            // The age shown is the span between the colony's age value and the server time.
            // ageString returns two parts, which are joined with a space.
            String[] age = UI.ageString(payload.info.serverTime - payload.info.age);
            UI.text(this, R.id.map_colony_age_value, age[0] + " " + age[1]);
            UI.text(this, R.id.map_colony_metal_value, R.string.msg_no_data);
            UI.text(this, R.id.map_colony_oil_value, R.string.msg_no_data);
            UI.text(this, R.id.map_colony_water_value, R.string.msg_no_data);
            UI.text(this, R.id.map_colony_mechs_value, R.string.msg_no_data);
        }
        // Three cases. If a new countdown starts, the buttons are hidden and the bar is attached.
        // If there is no countdown and either no bar or no time left, the buttons are shown and
        // their dependencies checked. If a bar already exists and time remains, nothing changes;
        // for example, attackTimeLeft 30 with an existing bar keeps that bar and the hidden
        // buttons.
        if (showProgressBar(payload)) {
            attack.hide();
            scan.hide();
            progressBar.attach(UI.find(this, R.id.map_colony_progress),
                    (ImageView) UI.find(this, R.id.map_colony_progress_progress_bar));
        } else if (progressBar == null || payload.attackTimeLeft <= 0) {
            attack.show(false);
            scan.show(false);
            checkDependencies();
        }
    }

    void invalidate(ColonyScan scan) {
        UI.text(this, R.id.map_colony_metal_value, UI.formatRaw(scan.metal));
        UI.text(this, R.id.map_colony_oil_value, UI.formatRaw(scan.oil));
        UI.text(this, R.id.map_colony_water_value, UI.formatRaw(scan.water));
        UI.text(this, R.id.map_colony_mechs_value, UI.formatRaw(scan.mechs));
        this.scan.hide();
    }

    boolean showProgressBar(SectorColonyUse c) {
        // Returns true only when it has just created and started a bar. An existing bar is never
        // replaced, so repeated updates do not restart the countdown.
        if (c.attackTimeLeft <= 0) {
            return false;
        } else {
            if (c.attackTimeLeft > 0 && progressBar == null) {
                if (c.attackTimeLeft > 0) {
                    progressBar = new ProgressBar( c.attackTimeTotal, c.attackTimeLeft, null, null);
                    progressBar.start();
                    return true;
                }
            }
        }
        return false;
    }

    public void checkDependencies() {
        ColonyService cs = Gos.sf().colonyService();
        // The two requests are merged, so onNext runs once per technology that arrives, in either
        // order.
        cs.getTechnology(TechnologyType.SPYDRONE.type())
                .mergeWith(cs.getTechnology(TechnologyType.GATEWAY.type()))
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Technology>() {
                    @Override
                    public void onNext(Technology tech) {
                        // Any spy drone level above zero enables scanning.
                        if (tech.type == TechnologyType.SPYDRONE.type()
                                && tech.level>0) {
                            scan.enable();
                        }
                        if (tech.type == TechnologyType.GATEWAY.type()) {
                            // A colony in the home sector can be attacked at any gateway level.
                            // Otherwise the sector distance must not exceed the gateway level; for
                            // example, level 2 allows distance 2 but not distance 3.
                            if (home.sector == event.getPayload().sector) {
                                attack.enable();
                            } else {
                                int distance = SectorUtil.sectorDistance(home.sector, event.getPayload().sector);
                                if (distance<=tech.level) {
                                    attack.enable();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Measurement runs on every touch, so hit tests use current bounds even for actions other
        // than ACTION_DOWN.
        scan.measure(true);
        attack.measure(true);
        favourite.measure(true);

        if (progressBar != null) {
            progressBar.measure(true);
        }

        if (getAction(event) == MotionEvent.ACTION_DOWN) {
            if (attack.isSelected(event)) {
                // An enabled button attacks. A disabled one with a known home shows the gateway
                // requirement with the actual distance. Without a home, a connection error is
                // shown instead.
                if (attack.enabled) {
                    attackColony();
                } else if (home != null) {
                    int distance = SectorUtil.sectorDistance(home.sector, this.event.getPayload().sector);
                    UI.error();
                    alert(UI.format(this, R.string.tech_3_dependency, distance), true, noop_cancel_listener);
                } else {
                    alert(R.string.msg_cant_connect);
                }
            }
            if (scan.isSelected(event)) {
                if (scan.enabled) {
                    scanColony();
                } else {
                    UI.error();
                    // The spy drone requirement message is always formatted with level 1.
                    alert(UI.format(this, R.string.tech_2_dependency, 1), true, noop_cancel_listener);
                }
            }
            if (favourite.isSelected(event)) {
                favouriteColony();
            }
            // Tapping a running countdown opens the fleet progress details, using the bar's
            // current time left and progress.
            if (progressBar != null && progressBar.isSelected(event)) {
                ctx().emit(new ExploreProgressDialog.ExploreProgress(
                        colonyUse.info.id,
                        colonyUse.fleet,
                        R.string.msg_fleet_dispatched,
                        Pair.create(progressBar.getTimeLeft(), progressBar.getProgress())
                ));
            }
        }
    }

    void attackColony() {
        // The attack button is left selected and is sent, together with the colony, in the
        // SelectMechs event.
        attack.select();
        ctx().emit(new ObjectsContainer.SelectMechs(Pair.create(attack, event.getPayload())));
    }

    void scanColony() {
        scan.select();
        // The connecting alert is not cancellable and stays until the scan completes or fails.
        alert(R.string.msg_connecting, false, noop_cancel_listener);
        Gos.sf().sectorService()
                .scanColony(event.getPayload().id)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<ColonyScan>() {
                    @Override
                    public void onNext(ColonyScan colonyScan) {
                        // Fills in the resource values and hides the scan button so the result
                        // stays visible.
                        invalidate(colonyScan);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // On success the button is deselected and the connecting alert removed. On
                        // error the alert is replaced by a lost-connection message.
                        scan.deselect();
                        hideAlert();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        scan.deselect();
                        UI.error();
                        alert(R.string.msg_done_lost, true, AbstractDialog.noop_cancel_listener);
                    }
                });
    }

    void favouriteColony() {
        alert(R.string.msg_connecting, false, noop_cancel_listener);
        // The response body is not read. The success message is shown on completion, and an error
        // shows a connection failure.
        Gos.sf().sectorService()
                .addToFavourites(event.getPayload())
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<ResponseMessage>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideAlert();
                        info(R.string.msg_added_to_favs, true, noop_cancel_listener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        UI.error();
                        alert(R.string.msg_cant_connect, true, AbstractDialog.noop_cancel_listener);
                    }
                });
    }

    @Override
    public void dismiss() {
        // Both closing paths resume the map rendering that was paused when the dialog opened.
        ctx().emit(new ExploreActivity.ResumeMapRender());
        super.dismiss();
    }

    @Override
    public void cancel() {
        ctx().emit(new ExploreActivity.ResumeMapRender());
        super.cancel();
    }
}
