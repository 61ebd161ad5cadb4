/*
 * Shows one arena picked on the explore map and decides whether the player may enter, challenge or
 * abandon it. A DisplaySingleArena event opens the dialog, pauses map rendering and starts the GL
 * mech preview; a RefreshArena event reloads the same arena. Both load paths fetch the arena
 * detail, then the colony's technologies, then its resources, and each check adds unmet
 * requirements to dependencyList, which is shared state. When a chain completes, the views are
 * redrawn and the proceed button is enabled only if that list is empty. Dismissing or cancelling
 * resumes map rendering and pauses the GL thread.
 */
package com.lantazo.gos.activity.explore.map.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.ExploreActivity;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.activity.mechs.slot.gl.SingleMechView;
import com.lantazo.gos.activity.mechs.slot.gl.SingleMechViewRenderer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.ColonyAwareDialog;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyType;
import com.lantazo.gos.game.domain.dependency.ArenaConstraintDependency;
import com.lantazo.gos.game.domain.dependency.Dependency;
import com.lantazo.gos.game.domain.dependency.ResourceDependency;
import com.lantazo.gos.game.domain.dependency.TechLevelDependency;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechBlueprint;
import com.lantazo.gos.game.domain.sector.SectorArena;
import com.lantazo.gos.game.domain.sector.SectorArenaDetail;
import com.lantazo.gos.game.domain.sector.SectorArenaInfo;
import com.lantazo.gos.game.message.sector.LeaveArenaResponseMessage;
import com.lantazo.gos.game.message.sector.SectorArenaDetailResponseMessage;
import com.lantazo.gos.util.SectorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Func1;

/**
 * The type parameter is the event type this dialog is shown for; the inherited event field holds
 * that event's payload arena.
 */
public class SingleArenaDialog extends ColonyAwareDialog<ObjectsContainer.DisplaySingleArena> {

    /**
     * Previews the first mech of an occupying colony. Its render thread is resumed when the dialog
     * opens and paused on dismiss or cancel.
     */
    protected SingleMechView glView;

    /**
     * A single button whose label switches between enter, challenge and abandon. Its enabled state
     * decides whether a tap acts or lists the unmet requirements.
     */
    protected ImageButton proceed;

    /**
     * Written inside the Rx load chains and read by the touch handlers. It is null after reset and
     * until a detail response arrives, so handleProceedClick checks it first.
     */
    protected volatile SectorArenaDetail arenaDetail;

    /**
     * Holds the unmet requirements from the last load. An empty list at completion enables
     * proceed, and handleProceedDisabledClick turns the list into the message shown on a disabled
     * tap.
     */
    protected List<Dependency> dependencyList = new ArrayList<>();

    public SingleArenaDialog(final WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_map_arena_single_dialog);

        // A dim amount of zero keeps the map behind the dialog from being darkened.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        glView = UI.find(this, R.id.singlearena_mech_glview_left);
        // The renderer gets only a weak reference to the view. The model is cleared so nothing is
        // drawn until occupied detail loads.
        glView.setRenderer(SingleMechViewRenderer.getInstance(Ref.weak(glView)));
        glView.clearModel();

        proceed = new ImageButton(
                (ImageView) findViewById(R.id.singlearena_button_img),
                (TextView) findViewById(R.id.singlearena_button_txt),
                "#fddbb4",
                "#7e7e7e"
        );

        // Stays hidden until a load completes and decides whether it is enabled.
        proceed.hide(true);

        // Applies the "neo" typeface to every listed text view in one call.
        UI.typeface(this, "neo",
                R.id.singlearena_mech_name,
                R.id.singlearena_mech_message,
                R.id.singlearena_mech_frame_prefix,
                R.id.singlearena_mech_frame_value,
                R.id.singlearena_mech_fights_prefix,
                R.id.singlearena_mech_fights_value,

                R.id.singlearena_colony_username,
                R.id.singlearena_colony_age_label,
                R.id.singlearena_colony_age_value,

                R.id.singlearena_header,
                R.id.singlearena_type,
                R.id.singlearena_info,
                R.id.singlearena_button_txt
        );
    }

    /**
     * Returns the dialog to its placeholder state: "-" texts, frame avatar, no model, hidden
     * button. It also forgets the detail and the requirements, so a later load starts from
     * nothing.
     */
    @Override
    public void reset() {
        arenaDetail = null;

        glView.clearModel();

        UI.hide(this, R.id.singlearena_mech_message);

        UI.text(this, R.id.singlearena_mech_name, "-");
        UI.text(this, R.id.singlearena_mech_frame_value, "-");
        UI.text(this, R.id.singlearena_mech_fights_value, "-");

        UI.text(this, R.id.singlearena_colony_username, "-");
        UI.text(this, R.id.singlearena_colony_age_value, "-");

        UI.text(this, R.id.singlearena_type, "-");

        UI.image(this, R.id.singlearena_colony_avatar, R.drawable.av_frame);

        proceed.hide(true);

        dependencyList.clear();
    }

    public void onEventMainThread(final ObjectsContainer.DisplaySingleArena e) {
        // The event is ignored while the dialog is already showing, so a repeated map tap does not
        // start a second load.
        if (!isShowing()) {
            // The event must be saved before handleDisplay runs, because handleDisplay and the
            // checks read event's payload. The map-render pause sent here is undone in dismiss and
            // cancel.
            save(e);
            show();
            resumeGLThread();
            ctx().emit(new ExploreActivity.PauseMapRender());
            handleDisplay();
        }
    }

    /**
     * Reloads the open arena, for example after handleLeaveArena emits RefreshArena. With no saved
     * event there is no arena id, so it returns at once. Unlike handleDisplay, a failed response
     * here shows no alert.
     */
    public void onEventAsync(ObjectsContainer.RefreshArena _e) {
        if (event == null) {
            return;
        }

        // Pipeline: arena detail, then each technology through technologyCheck, then count, then
        // each resource through resourceCheck, then a redraw on completion.
        Gos.sf().sectorService().getSectorArenaDetail(event.getPayload().id)
                .observeOn(Gos.main)
                .map(new Func1<SectorArenaDetailResponseMessage, SectorArenaDetail>() {

                    @Override
                    public SectorArenaDetail call(SectorArenaDetailResponseMessage value) {
                        // A failed refresh ends the chain in onError, so no stale detail is
                        // redrawn.
                        if (value == null || value.status != 200) {
                            throw new IllegalStateException();
                        }

                        // Cleared before rebuilding, so requirements from an earlier load do not
                        // survive into this one.
                        dependencyList.clear();

                        arenaDetail = value.getPayload();

                        if (arenaDetail.colonyInfo != null) {
                            if (home.id.equals(arenaDetail.colonyInfo.id)) {
                                // occupied by our colony
                                proceed.text(UI.getString(ctx(), R.string.mechs_arena_abandon));

                                // abandoning needs 6 hours of uptime or 2 challenges
                                if (arenaDetail.arenaInfo.uptime < 21600000L &&
                                        arenaDetail.arenaInfo.challenges < 2) {
                                    // Worked example for the existing rule: an uptime of
                                    // 10,800,000 ms (3 h) with 1 challenge adds this constraint,
                                    // while 2 challenges, or an uptime of 21,600,000 ms or more,
                                    // do not.
                                    dependencyList.add(new ArenaConstraintDependency(6, 2));
                                }
                            } else {
                                // occupied by other colony
                                proceed.text(UI.getString(ctx(), R.string.mechs_arena_challenge));
                            }
                        } else {
                            // empty
                            proceed.text(UI.getString(ctx(), R.string.mechs_arena_enter));
                        }

                        return value.getPayload();
                    }
                })
                .flatMap(new Func1<SectorArenaDetail, Observable<Technology>>() {

                    @Override
                    public Observable<Technology> call(SectorArenaDetail value) {
                        // The detail value is not used here. This step only orders the technology
                        // fetch after the detail has been stored.
                        return Gos.sf().colonyService().getTechnologies();
                    }

                })
                .map(technologyCheck)
                .count()
                .flatMap(new Func1<Integer, Observable<Resource>>() {

                    @Override
                    public Observable<Resource> call(Integer value) {
                        // The count itself is ignored. count emits only after the whole technology
                        // stream completes, so resources are fetched once, after every technology
                        // check has run.
                        return Gos.sf().colonyService().getResources();
                    }

                })
                .map(resourceCheck)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Resource>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // invalidate reads arenaDetail, which the first step of this chain has
                        // already set.
                        invalidate();

                        // proceed is shown in both branches; only the flag differs, and it is true
                        // just when no requirement is unmet.
                        if (dependencyList.isEmpty()) {
                            proceed.show(true);
                        } else {
                            proceed.show(false);
                        }
                    }

                });
    }

    /**
     * First load after the dialog opens. It shows the arena type and a connecting message at once.
     * A non-200 detail response becomes an error that skips the technology and resource checks and
     * reaches onError, which shows the can't-connect alert.
     */
    void handleDisplay() {
        updateArenaType();

        UI.show(this, R.id.singlearena_mech_message);
        UI.text(this, R.id.singlearena_mech_message, R.string.msg_connecting, R.color.green);

        Gos.sf().sectorService().getSectorArenaDetail(event.getPayload().id)
                .observeOn(Gos.main)
                .flatMap(new Func1<SectorArenaDetailResponseMessage, Observable<Technology>>() {

                    @Override
                    public Observable<Technology> call(SectorArenaDetailResponseMessage value) {
                        // Only a 200 status stores the detail and continues to the technology
                        // fetch.
                        if (value.status == 200) {
                            arenaDetail = value.getPayload();

                            if (arenaDetail.colonyInfo != null) {
                                if (home.id.equals(arenaDetail.colonyInfo.id)) {
                                    // occupied by our colony
                                    proceed.text(UI.getString(ctx(), R.string.mechs_arena_abandon));

                                    // abandoning needs 6 hours of uptime or 2 challenges
                                    if (arenaDetail.arenaInfo.uptime < 21600000L &&
                                            arenaDetail.arenaInfo.challenges < 2) {
                                        dependencyList.add(new ArenaConstraintDependency(6, 2));
                                    }
                                } else {
                                    // occupied by other colony
                                    proceed.text(UI.getString(ctx(), R.string.mechs_arena_challenge));
                                }
                            } else {
                                // empty
                                proceed.text(UI.getString(ctx(), R.string.mechs_arena_enter));
                            }

                            return Gos.sf().colonyService().getTechnologies();
                        }

                        return Observable.error(new IllegalStateException());
                    }
                })
                .map(technologyCheck)
                .count()
                .flatMap(new Func1<Integer, Observable<Resource>>() {

                    @Override
                    public Observable<Resource> call(Integer value) {
                        return Gos.sf().colonyService().getResources();
                    }

                })
                .map(resourceCheck)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Resource>() {

                    @Override
                    public void onError(final Throwable t) {
                        super.onError(t);
                        UI.error();
                        alert(R.string.msg_cant_connect, true);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        invalidate();

                        if (dependencyList.isEmpty()) {
                            proceed.show(true);
                        } else {
                            proceed.show(false);
                        }
                    }

                });
    }

    /**
     * Runs once per colony technology. It adds a TechLevelDependency when the arena payload
     * demands a higher level of that type than the colony has. For the gateway type, the sector
     * distance from home must not exceed the gateway level: distance 3 with gateway level 2 adds a
     * dependency of (3, gateway), and an arena in the home sector skips the check. It always
     * returns true, because the result only feeds count.
     */
    Func1<Technology, Boolean> technologyCheck = new Func1<Technology, Boolean>() {
        @Override
        public Boolean call(Technology tech) {
            if (event.getPayload().getTechLevel(tech.type) > tech.level) {
                dependencyList.add(new TechLevelDependency(event.getPayload().getTechLevel(tech.type), tech.type));
            }

            if (tech.type == TechnologyType.GATEWAY.type()) {
                if (home.sector != event.getPayload().sector) {
                    int distance = SectorUtil.sectorDistance(home.sector, event.getPayload().sector);
                    if (distance > tech.level) {
                        dependencyList.add(new TechLevelDependency(distance, tech.type));
                    }
                }
            }

            return true;
        }
    };

    /**
     * Runs once per colony resource. Abandoning one's own arena skips the cost check. Resource
     * types 0, 1 and 2 must each hold at least getCost(), and other types are passed through
     * unchecked. Example: a type 2 arena costs 50000, so a type 1 resource at 40000 adds
     * ResourceDependency(1, 50000).
     */
    Func1<Resource, Resource> resourceCheck = new Func1<Resource, Resource>() {

        @Override
        public Resource call(Resource value) {
            // Both load chains store arenaDetail before resources are fetched, so it is set when
            // this runs.
            if (arenaDetail.colonyInfo != null && home.id.equals(arenaDetail.colonyInfo.id)) {
                // ignore if colony
                return value;
            }

            switch (value.type) {
                case 0:
                    if (value.value < getCost()) {
                        dependencyList.add(new ResourceDependency(0, getCost()));
                    }
                    break;
                case 1:
                    if (value.value < getCost()) {
                        dependencyList.add(new ResourceDependency(1, getCost()));
                    }
                    break;
                case 2:
                    if (value.value < getCost()) {
                        dependencyList.add(new ResourceDependency(2, getCost()));
                    }
                    break;
            }

            return value;
        }
    };

    /**
     * Label and colour follow the same payload type that getCost prices. Any type without a case,
     * including 0, shows "1k" in green. Types 6 and 7 keep the initial red.
     */
    void updateArenaType() {
        String number = "1k";
        int color = R.color.dmg_red;

        switch (event.getPayload().type) {
            case 1:
                number = "10k";
                color = R.color.dmg_yellow;
                break;
            case 2:
                number = "50k";
                color = R.color.dmg_yellow;
                break;
            case 3:
                number = "100k";
                color = R.color.dmg_orange;
                break;
            case 4:
                number = "250k";
                color = R.color.dmg_orange;
                break;
            case 5:
                number = "500k";
                color = R.color.dmg_orange;
                break;
            case 6:
                number = "750k";
                break;
            case 7:
                number = "1m";
                break;

            default:
                color = R.color.dmg_green;
                break;
        }

        UI.text(this, R.id.singlearena_type, number, color);
    }

    // INVALIDATE

    void invalidate() {
        // An arena with no colonyInfo is drawn as empty; otherwise the occupant is drawn.
        if (arenaDetail.colonyInfo == null) {
            invalidateEmpty();
        } else {
            invalidateOccupied();
        }
    }

    /**
     * Shows the empty-arena message in place of the mech preview and resets the occupant fields to
     * placeholders.
     */
    void invalidateEmpty() {
        glView.clearModel();
        UI.show(this, R.id.singlearena_mech_message);
        UI.text(this, R.id.singlearena_mech_message, R.string.mechs_arena_empty, R.color.pastelmagenta);

        UI.text(this, R.id.singlearena_mech_name, "-");
        UI.text(this, R.id.singlearena_mech_frame_value, "-");
        UI.text(this, R.id.singlearena_mech_fights_value, "-");

        UI.text(this, R.id.singlearena_colony_username, "-");
        UI.text(this, R.id.singlearena_colony_age_value, "-");

        UI.image(this, R.id.singlearena_colony_avatar, R.drawable.av_frame);
    }

    void invalidateOccupied() {
        UI.hide(this, R.id.singlearena_mech_message);
        // The avatar drawable is looked up by name, "av" followed by the colony's avatar id.
        UI.image(this, R.id.singlearena_colony_avatar, UI.getDrawableId("av" + arenaDetail.colonyInfo.avatarId));
        UI.text(this, R.id.singlearena_colony_username, arenaDetail.colonyInfo.username);

        // The age is serverTime minus age; ageString returns two parts, which are joined with a
        // space.
        String[] ageStr = UI.ageString(arenaDetail.colonyInfo.serverTime - arenaDetail.colonyInfo.age);
        UI.text(this, R.id.singlearena_colony_age_value, ageStr[0] + " " + ageStr[1]);

        // Only the first mech is previewed, so an occupied arena's mech list must not be empty
        // here.
        final Mech mech = arenaDetail.mechs.get(0);

        Gos.sf().mechService().getMechBlueprint(mech.type)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<MechBlueprint>() {

                    @Override
                    public void onNext(MechBlueprint blueprint) {
                        // Frame shows the remaining condition as a truncated percent: a damage of
                        // 0.257 gives (int) 25.7 = 25, so the text is "75%".
                        UI.text(SingleArenaDialog.this, R.id.singlearena_mech_frame_value, (100 - (int) (mech.getDamage() * 100)) + "%");
                        UI.text(SingleArenaDialog.this, R.id.singlearena_mech_fights_value, String.valueOf(arenaDetail.arenaInfo.challenges));

                        UI.text(SingleArenaDialog.this, R.id.singlearena_mech_name, blueprint.name);
                        glView.reloadModel(mech, blueprint.model);
                    }

                });
    }

    /**
     * Entry cost per arena type, for example type 3 costs 100000. Any type outside 0 to 7 costs
     * 5000000.
     */
    int getCost() {
        switch (event.getPayload().type) {
            case 0:
                return 1000;

            case 1:
                return 10000;

            case 2:
                return 50000;

            case 3:
                return 100000;

            case 4:
                return 250000;

            case 5:
                return 500000;

            case 6:
                return 750000;

            case 7:
                return 1000000;
        }

        return 5000000;
    }

    @Override
    protected void handleScreenTouch(final MotionEvent e) {
        // The button is measured on every touch before the hit test reads its bounds.
        proceed.measure(true);

        // Only ACTION_DOWN acts, so one tap triggers at most one action.
        if (getAction(e) == MotionEvent.ACTION_DOWN) {
            if (proceed.isSelected(e)) {
                if (proceed.enabled) {
                    handleProceedClick();
                } else {
                    handleProceedDisabledClick();
                }
            }
        }
    }

    /**
     * Does nothing until detail has loaded. If the player's own colony holds the arena, it leaves;
     * an empty arena or one held by another colony goes to mech selection.
     */
    void handleProceedClick() {
        UI.blip();
        proceed.select();

        if (arenaDetail != null) {
            if (arenaDetail.colonyInfo != null) {
                if (arenaDetail.colonyInfo.id.equals(home.id)) {
                    handleLeaveArena();
                } else {
                    handleEnterArena();
                }
            } else {
                handleEnterArena();
            }
        }
    }

    /**
     * Shows a connecting alert, then sends leaveArena with the arena id and version, then forces a
     * mech sync. The AtomicReference carries the leave response from flatMap to the subscriber.
     * onErrorResumeNext turns any failure into false, so onNext always runs, and the response
     * stays null if leaveArena itself failed.
     */
    void handleLeaveArena() {
        alert(R.string.msg_connecting,
                false,
                noop_cancel_listener
        );

        final SectorArenaInfo detail = arenaDetail.arenaInfo;
        final AtomicReference<LeaveArenaResponseMessage> response = new AtomicReference<>();

        Gos.sf().sectorService()
                .leaveArena(detail.id, detail.version)
                .flatMap(new Func1<LeaveArenaResponseMessage, Observable<Boolean>>() {

                    @Override
                    public Observable<Boolean> call(LeaveArenaResponseMessage msg) {
                        response.set(msg);
                        return Gos.sf().syncService().forceSyncMechs();
                    }

                })
                .onErrorResumeNext(Observable.just(false))
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Boolean>() {

                    @Override
                    public void onNext(Boolean val) {
                        // reload arena dialog
                        ctx().emit(new ObjectsContainer.RefreshArena());

                        // A refresh has already been emitted above, whatever the outcome, so the
                        // dialog redraws from the server's current state.
                        LeaveArenaResponseMessage msg = response.get();

                        // A null message means the leave request produced no response, so it gets
                        // the same can't-connect alert as an unknown status.
                        if (msg != null) {
                            // 200 means the arena was left and 501 means it is busy. Any other
                            // status gets the can't-connect alert.
                            switch (msg.status) {
                                case 200:
                                    showInfo(R.string.mechs_arena_abandoned);
                                    break;
                                case 501:
                                    UI.error();
                                    showAlert(R.string.mechs_arena_busy);
                                    break;

                                default:
                                    UI.error();
                                    showAlert(R.string.msg_cant_connect);
                            }
                        } else {
                            UI.error();
                            showAlert(R.string.msg_cant_connect);
                        }
                    }

                });
    }

    /**
     * Copies the detail's version onto the stored payload arena before emitting it, so mech
     * selection carries the version from the last load. The proceed button travels with it in the
     * pair.
     */
    void handleEnterArena() {
        SectorArena arena = event.getPayload();
        arena.version = arenaDetail.arenaInfo.version;

        ctx().emit(new ObjectsContainer.SelectMechs(Pair.<ImageButton, SectorArena>create(proceed, arena)));
    }

    /**
     * Turns the current requirement list into one localized message and shows it in an alert.
     */
    void handleProceedDisabledClick() {
        String msg = UI.processDependencies(ctx().getResources(), dependencyList);

        UI.error();
        alert(msg, true, noop_cancel_listener);
    }

    @Override
    public void dismiss() {
        // dismiss and cancel both undo what onEventMainThread set up: map rendering resumes and
        // the GL thread pauses.
        ctx().emit(new ExploreActivity.ResumeMapRender());
        pauseGLThread();

        super.dismiss();
    }

    @Override
    public void cancel() {
        ctx().emit(new ExploreActivity.ResumeMapRender());
        pauseGLThread();

        super.cancel();
    }

    // DIALOG COMMON

    void pauseGLThread() {
        // Any exception from onPause is ignored, so dismissal still completes.
        try {
            glView.onPause();
        } catch (Exception _e) {

        }
    }

    public void resumeGLThread() {
        // Any exception from onResume is ignored, so opening the dialog still continues.
        try {
            glView.onResume();
        } catch (Exception _e) {

        }
    }

    /**
     * Cancelling the alert deselects proceed, which handleProceedClick selected, so the button can
     * be tapped again.
     */
    void showAlert(final int resId) {
        alert(resId, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }

        });
    }

    /**
     * Works like showAlert but uses the info dialog; cancelling it also deselects proceed.
     */
    void showInfo(final int msgResId) {
        info(msgResId, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }

        });
    }

}
