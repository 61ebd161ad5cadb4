/*
 * Shows a dialog for a map arena: its fee tier, the colony holding it and up to two mechs, plus
 * one button that enters, challenges or abandons the arena. A DisplayDualArena event is saved
 * first, then handleDisplay fetches the arena detail, the player's technologies and its resources
 * in one request chain. The checks in that chain fill dependencyList with unmet requirements. When
 * the chain completes, invalidate draws the empty or occupied layout, and the button is shown
 * enabled only if dependencyList is empty. Taps on a disabled button explain the requirements;
 * taps on an enabled one either leave the arena or emit SelectMechs, while dismiss and cancel hand
 * rendering back to the map.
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
import com.lantazo.gos.activity.mechs.slot.gl.DualMechView;
import com.lantazo.gos.activity.mechs.slot.gl.DualMechViewRenderer;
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
 * The type parameter is the event saved by onEventMainThread; `event.getPayload()` is the
 * SectorArena read throughout.
 */
public class DualArenaDialog extends ColonyAwareDialog<ObjectsContainer.DisplayDualArena> {

    DualMechView glViewLeft;
    ImageButton proceed;

    /**
     * Unmet requirements gathered by technologyCheck, resourceCheck and the ownership rule; an
     * empty list means the button is enabled. Only handleProceedDisabledClick reads its contents.
     */
    List<Dependency> dependencyList = new ArrayList<>();
    /**
     * Null until a detail response arrives and again after reset; it is written inside the request
     * chains and read from touch handling, hence volatile. handleProceedClick checks it for null
     * but invalidate does not, so invalidate must only run after a detail has been stored.
     */
    volatile SectorArenaDetail arenaDetail;

    public DualArenaDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_map_arena_dual_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A dim amount of zero leaves the map behind the dialog undimmed.
        params.dimAmount = 0f;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glViewLeft = (DualMechView) UI.find(this, R.id.dualarena_mech_left_glview);
        glViewLeft.setRenderer(DualMechViewRenderer.getInstance(Ref.weak(glViewLeft)));
        glViewLeft.clearModel();
        proceed = new ImageButton((ImageView) findViewById(R.id.dualarena_button_img), (TextView) findViewById(R.id.dualarena_button_txt), "#fddbb4", "#7e7e7e");
        // The button stays hidden until a request chain completes and decides whether it is
        // enabled.
        proceed.hide(true);
        UI.typeface(this, "neo",
            R.id.dualarena_mech_left_name,
            R.id.dualarena_mech_left_message,
            R.id.dualarena_mech_left_frame_prefix,
            R.id.dualarena_mech_left_frame_value,
            R.id.dualarena_mech_left_fights_prefix,
            R.id.dualarena_mech_left_fights_value,
            R.id.dualarena_mech_right_name,
            R.id.dualarena_mech_right_frame_prefix,
            R.id.dualarena_mech_right_frame_value,
            R.id.dualarena_mech_right_fights_prefix,
            R.id.dualarena_mech_right_fights_value,
            R.id.dualarena_colony_username,
            R.id.dualarena_colony_age_label,
            R.id.dualarena_colony_age_value,
            R.id.dualarena_type,
            R.id.dualarena_button_txt
        );
    }

    @Override
    public void reset() {
        // Returns the dialog to its placeholder state. dependencyList is cleared here and in the
        // refresh handler, while handleDisplay only appends to it.
        arenaDetail = null;
        glViewLeft.clearModel();
        UI.hide(this, R.id.dualarena_mech_left_message);
        UI.text(this, R.id.dualarena_mech_left_name, "-");
        UI.text(this, R.id.dualarena_mech_left_frame_value, "-");
        UI.text(this, R.id.dualarena_mech_left_fights_value, "-");
        UI.text(this, R.id.dualarena_mech_right_name, "-");
        UI.text(this, R.id.dualarena_mech_right_frame_value, "-");
        UI.text(this, R.id.dualarena_mech_right_fights_value, "-");
        UI.text(this, R.id.dualarena_colony_username, "-");
        UI.text(this, R.id.dualarena_colony_age_value, "-");
        UI.text(this, R.id.dualarena_type, "-");
        UI.image(this, R.id.dualarena_colony_avatar, R.drawable.av_frame);
        proceed.hide(true);
        dependencyList.clear();
    }

    public void onEventMainThread(ObjectsContainer.DisplayDualArena event) {
        // A second display event while the dialog is up is ignored, so the current arena stays.
        if (isShowing()) return;
        // save must store the event before handleDisplay and updateArenaType read
        // event.getPayload(); the map render is paused while the GL view runs.
        save(event); show(); resumeGLThread();
        ctx().emit(new ExploreActivity.PauseMapRender());
        handleDisplay();
    }

    public void onEventAsync(ObjectsContainer.RefreshArena ignored) {
        if (event != null) {
            // This re-reads the arena detail, the technologies and the resources.
            // Ownership, the uptime rule and costs are recomputed from the fresh detail. `event`
            // is the saved DisplayDualArena, not this method's argument.
            Gos.sf().sectorService().getSectorArenaDetail(event.getPayload().id).observeOn(Gos.main).flatMap(message -> {
                if (message != null && message.status == 200) {
                    dependencyList.clear();
                    arenaDetail = message.getPayload();
                    if (arenaDetail.colonyInfo != null) {
                        if (home.id.equals(arenaDetail.colonyInfo.id)) {
                            proceed.text(UI.getString(ctx(), R.string.mechs_arena_abandon));
                            // 6 * 60 * 60 * 1000 is 21,600,000, the millisecond count of six
                            // hours, matching the 6 and 2 passed to ArenaConstraintDependency.
                            if (arenaDetail.arenaInfo.uptime < 6 * 60 * 60 * 1000 && arenaDetail.arenaInfo.challenges < 2) {
                                dependencyList.add(new ArenaConstraintDependency(6, 2));
                            }
                        } else {
                            proceed.text(UI.getString(ctx(), R.string.mechs_arena_challenge));
                        }
                    } else {
                        proceed.text(UI.getString(ctx(), R.string.mechs_arena_enter));
                    }
                    return Gos.sf().colonyService().getTechnologies();
                }
                return Observable.<Technology>error(new IllegalStateException());
            }).map(technologyCheck).count().flatMap((r) -> Gos.sf().colonyService().getResources()).map(resourceCheck).observeOn(Gos.main).subscribe(new SimpleSubscriber<Resource>() {
                @Override public void onCompleted() {
                    super.onCompleted();
                    // invalidate reads arenaDetail, which the first step of this chain has just
                    // set.
                    DualArenaDialog.this.invalidate();
                    if (dependencyList.isEmpty()) proceed.show(true);
                    else proceed.show(false);
                }
            });
        }
    }

    void handleDisplay() {
        updateArenaType();
        UI.show(this, R.id.dualarena_mech_left_message);
        UI.text(this, R.id.dualarena_mech_left_message, R.string.msg_connecting, R.color.green);
        // Three requests run in sequence: detail, then technologies, then resources.
        // observeOn(Gos.main) makes the flatMap body, which changes the button text, run on the
        // main thread.
        Gos.sf().sectorService().getSectorArenaDetail(event.getPayload().id).observeOn(Gos.main).flatMap(new Func1<SectorArenaDetailResponseMessage, Observable<Technology>>() {
            @Override
            public Observable<Technology> call(SectorArenaDetailResponseMessage message) {
                if (message.status == 200) {
                    arenaDetail = message.getPayload();
                    if (arenaDetail.colonyInfo != null) {
                        if (home.id.equals(arenaDetail.colonyInfo.id)) {
                            proceed.text(UI.getString(ctx(), R.string.mechs_arena_abandon));
                            // The owner can abandon freely only once the arena has been up six
                            // hours (21,600,000 ms) or has had two challenges; before that both
                            // counts are below the limits and the constraint is recorded.
                            if (arenaDetail.arenaInfo.uptime < 6 * 60 * 60 * 1000 && arenaDetail.arenaInfo.challenges < 2) {
                                dependencyList.add(new ArenaConstraintDependency(6, 2));
                            }
                        } else {
                            proceed.text(UI.getString(ctx(), R.string.mechs_arena_challenge));
                        }
                    } else {
                        proceed.text(UI.getString(ctx(), R.string.mechs_arena_enter));
                    }
                    return Gos.sf().colonyService().getTechnologies();
                }
                // A non-200 status fails the chain, so onError shows the connection alert and the
                // button stays hidden.
                return Observable.error(new IllegalStateException());
            }
        }).map(technologyCheck).count().flatMap((r) -> Gos.sf().colonyService().getResources()).map(resourceCheck).observeOn(Gos.main).subscribe(new SimpleSubscriber<Resource>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UI.error();
                DualArenaDialog.this.alert(R.string.msg_cant_connect, true);
            }
            @Override public void onCompleted() {
                super.onCompleted();
                DualArenaDialog.this.invalidate();
                // Any unmet requirement shows the button disabled rather than hiding it, so a tap
                // can explain why.
                if (dependencyList.isEmpty()) proceed.show(true);
                else proceed.show(false);
            }
        });
    }

    void updateArenaType() {
        int colour;
        String type;
        // Maps the arena type to its fee label and colour, matching getCost: type 3 shows "100k"
        // in orange and costs 100000. Any value other than 1 to 7 is labelled "1k" in green.
        switch (event.getPayload().type) {
            case 1: type = "10k"; colour = R.color.dmg_yellow; break;
            case 2: type = "50k"; colour = R.color.dmg_yellow; break;
            case 3: type = "100k"; colour = R.color.dmg_orange; break;
            case 4: type = "250k"; colour = R.color.dmg_orange; break;
            case 5: type = "500k"; colour = R.color.dmg_orange; break;
            case 6: type = "750k"; colour = R.color.dmg_red; break;
            case 7: type = "1m"; colour = R.color.dmg_red; break;
            default:
                type = "1k"; colour = R.color.dmg_green; break;
        }
        UI.text(this, R.id.dualarena_type, type, colour);
    }

    void invalidate() {
        // The layout is chosen by whether a colony holds the arena.
        if (arenaDetail.colonyInfo == null) invalidateEmpty();
        else invalidateOccupied();
    }

    void invalidateEmpty() {
        glViewLeft.clearModel();
        UI.show(this, R.id.dualarena_mech_left_message);
        UI.text(this, R.id.dualarena_mech_left_message, R.string.mechs_arena_empty, R.color.pastelmagenta);
        UI.text(this, R.id.dualarena_mech_left_name, "-");
        UI.text(this, R.id.dualarena_mech_left_frame_value, "-");
        UI.text(this, R.id.dualarena_mech_left_fights_value, "-");
        UI.text(this, R.id.dualarena_mech_right_name, "-");
        UI.text(this, R.id.dualarena_mech_right_frame_value, "-");
        UI.text(this, R.id.dualarena_mech_right_fights_value, "-");
        UI.text(this, R.id.dualarena_colony_username, "-");
        UI.text(this, R.id.dualarena_colony_age_value, "-");
        UI.image(this, R.id.dualarena_colony_avatar, R.drawable.av_frame);
    }

    void invalidateOccupied() {
        UI.hide(this, R.id.dualarena_mech_left_message);
        UI.image(this, R.id.dualarena_colony_avatar, UI.getDrawableId("av" + arenaDetail.colonyInfo.avatarId));
        UI.text(this, R.id.dualarena_colony_username, arenaDetail.colonyInfo.username);
        // The value passed to ageString is serverTime minus age; the first two returned strings
        // are joined with a space.
        String[] age = UI.ageString(arenaDetail.colonyInfo.serverTime - arenaDetail.colonyInfo.age);
        UI.text(this, R.id.dualarena_colony_age_value, age[0] + " " + age[1]);

        // Mech 0 is read as present whenever the arena is occupied; mech 1 may be null.
        Mech left = arenaDetail.getMech(0), right = arenaDetail.getMech(1);
        Observable<MechBlueprint> lBP = Gos.sf().mechService().getMechBlueprint(left.type);
        // without a right mech, a placeholder blueprint keeps the zip working
        Observable<MechBlueprint> rBP = Gos.sf().mechService().getMechBlueprint(right != null ? right.type : 1);
        // zip waits for both blueprints before any text or model is set, so both sides update
        // together.
        Observable.zip(lBP, rBP, Pair::create).observeOn(Gos.main).subscribe(pair -> {
            // Shows remaining integrity: damage 0.25 gives 100 - 25 = 75%; the int cast truncates,
            // so 0.255 also gives 75%.
            UI.text(this, R.id.dualarena_mech_left_frame_value, String.valueOf(100 - (int) (left.getDamage() * 100)) + "%");
            // Both sides show the arena's challenge count, not a per-mech value.
            UI.text(this, R.id.dualarena_mech_left_fights_value, String.valueOf(arenaDetail.arenaInfo.challenges));
            UI.text(this, R.id.dualarena_mech_left_name, pair.first.name);
            if (right != null) {
                UI.text(this, R.id.dualarena_mech_right_frame_value, String.valueOf(100 - (int) (right.getDamage() * 100)) + "%");
                UI.text(this, R.id.dualarena_mech_right_fights_value, String.valueOf(arenaDetail.arenaInfo.challenges));
                UI.text(this, R.id.dualarena_mech_right_name, pair.second.name);
            }
            if (right != null) glViewLeft.reloadModel(left, pair.first.model, right, pair.second.model);
            else glViewLeft.reloadModel(left, pair.first.model);
        });
    }

    int getCost() {
        // Fee per arena type, compared by resourceCheck against each of resource types 0, 1 and 2.
        // Type 0 costs 1000 and any type outside 0 to 7 costs 5,000,000.
        switch (event.getPayload().type) {
            case 1: return 10000;
            case 2: return 50000;
            case 3: return 100000;
            case 4: return 250000;
            case 5: return 500000;
            case 6: return 750000;
            case 7: return 1000000;
            case 0:  return 1000;
            default: return 5000000;
        }
    }

    /**
     * Runs once per technology and always returns true, since only its effect on dependencyList
     * matters and count() discards the values.
     */
    Func1<Technology, Boolean> technologyCheck = new Func1<Technology, Boolean>() {
        @Override
        public Boolean call(Technology technology) {
            // The arena demands a minimum level per technology type; a lower owned level records
            // the required one, e.g. required 4 with owned 2 adds TechLevelDependency(4, type).
            if (event.getPayload().getTechLevel(technology.type) > technology.level) {
                dependencyList.add(new TechLevelDependency(event.getPayload().getTechLevel(technology.type), technology.type));
            }
            // For the gateway technology, when the arena lies in another sector, the level must
            // reach the sector distance: distance 3 with gateway level 2 adds
            // TechLevelDependency(3, gateway type).
            if (technology.type == TechnologyType.GATEWAY.type() && home.sector != event.getPayload().sector) {
                int sectorDistance = SectorUtil.sectorDistance(home.sector, event.getPayload().sector);
                if (sectorDistance > technology.level) {
                    dependencyList.add(new TechLevelDependency(sectorDistance, technology.type));
                }
            }
            return true;
        }
    };

    Func1<Resource, Resource> resourceCheck = new Func1<Resource, Resource>() {
        @Override
        public Resource call(Resource resource) {
            // users own arena = no costs
            if (arenaDetail.colonyInfo != null && home.id.equals(arenaDetail.colonyInfo.id)) return resource;
            // Each of resource types 0, 1 and 2 must cover the full fee on its own: in a type 3
            // arena, a value of 80000 is below 100000 and adds ResourceDependency(type, 100000).
            // Other resource types pass unchecked.
            switch (resource.type) {
                case 0:
                    if (resource.value < getCost()) dependencyList.add(new ResourceDependency(0, getCost()));
                    break;
                case 1:
                    if (resource.value < getCost()) dependencyList.add(new ResourceDependency(1, getCost()));
                    break;
                case 2:
                    if (resource.value < getCost()) dependencyList.add(new ResourceDependency(2, getCost()));
                    break;
            }
            return resource;
        }
    };

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // The button is measured on every touch, before the action filter, so its bounds are
        // current for hit-testing.
        proceed.measure(true);
        // Only the press counts; moves and releases are ignored.
        if (getAction(event) != MotionEvent.ACTION_DOWN) return;
        if (proceed.isSelected(event)) {
            if (proceed.enabled) handleProceedClick();
            else handleProceedDisabledClick();
        }
    }

    void handleProceedClick() {
        UI.blip();
        // The selection is undone by the cancel listeners in showAlert and showInfo.
        proceed.select();
        // Taps before a detail has arrived do nothing.
        if (arenaDetail != null) {
            if (arenaDetail.colonyInfo != null) {
                if (arenaDetail.colonyInfo.id.equals(home.id)) {
                    handleLeaveArena();
                } else { // challenge
                    handleEnterArena();
                }
            } else {
                handleEnterArena();
            }
        }
    }

    void handleLeaveArena() {
        alert(R.string.msg_connecting, false, noop_cancel_listener);
        SectorArenaInfo arenaInfo = arenaDetail.arenaInfo;
        // Holds the leave response because the flatMap replaces it with the sync result, and the
        // subscriber needs both.
        final AtomicReference<LeaveArenaResponseMessage> response = new AtomicReference<>();
        Gos.sf().sectorService().leaveArena(arenaInfo.id, arenaInfo.version).flatMap(new Func1<LeaveArenaResponseMessage, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(LeaveArenaResponseMessage message) {
                response.set(message);
                return Gos.sf().syncService().forceSyncMechs();
            }
        }).onErrorResumeNext(Observable.just(false)).observeOn(Gos.main).subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // RefreshArena is emitted whatever the outcome; onEventAsync handles it by
                // reloading the detail.
                DualArenaDialog.this.ctx().emit(new ObjectsContainer.RefreshArena());
                LeaveArenaResponseMessage message = response.get();
                if (message != null) {
                    switch (message.status) {
                        case 200:
                            showInfo(R.string.mechs_arena_abandoned);
                            break;
                        // Status 501 is reported as the arena being busy.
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

    void handleEnterArena() {
        SectorArena payload = event.getPayload();
        // Copies the version from the latest fetched detail into the payload sent with
        // SelectMechs, together with the button.
        payload.version = arenaDetail.arenaInfo.version;
        ctx().emit(new ObjectsContainer.SelectMechs(Pair.create(proceed, payload)));
    }

    void handleProceedDisabledClick() {
        // The collected requirements become one message text through processDependencies.
        String message = UI.processDependencies(ctx().getResources(), dependencyList);
        UI.error();
        alert(message, true, noop_cancel_listener);
    }

    @Override
    public void dismiss() {
        // Dismiss and cancel both undo what onEventMainThread set up: map rendering resumes and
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

    void pauseGLThread() {
        try {
            // Any exception from the view's pause is swallowed, so closing the dialog still goes
            // ahead.
            glViewLeft.onPause();
        } catch (Exception ignored) {}
    }

    public void resumeGLThread() {
        try {
            // Any exception from the view's resume is swallowed, so showing the dialog still goes
            // ahead.
            glViewLeft.onResume();
        } catch (Exception ignored) {}
    }

    void showAlert(int message) {
        // Cancelling the alert deselects the button chosen in handleProceedClick, then dismisses
        // the alert.
        alert(message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }
        });
    }

    void showInfo(int message) {
        // Same cancel handling as showAlert, but for an info message.
        info(message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }
        });
    }
}
