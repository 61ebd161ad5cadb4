/*
 * Drives one mech slot on the mechs screen. It loads the slot's Mech and its MechBlueprint through
 * MechService, then repaints the shared SlotVector widgets and the GL view. Loaded blueprints are
 * not applied directly: they are emitted as MechBlueprintUpdate events and come back through
 * onEventAsync, which stores the blueprint and repaints on the Gos.main scheduler. The progressBar
 * and tickerSub fields persist between repaints, so an upgrade or attack countdown is created once
 * and reused. Event delivery is tied to the activity lifecycle: the constructor and onResume
 * subscribe, and onPause unsubscribes.
 */
package com.lantazo.gos.activity.mechs.slot;

import android.util.Pair;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.AbstractTemplateDialog;
import com.lantazo.gos.activity.mechs.slot.callback.MechUpgradedCallback;
import com.lantazo.gos.activity.mechs.slot.gl.SingleMechView;
import com.lantazo.gos.activity.mechs.slot.gl.SingleMechViewRenderer;
import com.lantazo.gos.activity.mechs.slot.ui.SystemCell;
import com.lantazo.gos.activity.mechs.slot.ui.WeaponCell;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.bus.EventTrace;
import com.lantazo.gos.core.rx.MutableDouble;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechBlueprint;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.domain.mech.SystemTemplate;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;
import com.lantazo.gos.game.domain.sector.SectorArenaInfo;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func4;

public class Slot implements Pausable {

    //activity
    volatile WeakReference<? extends BaseActivity> ctx;

    //vector
    volatile SlotVector vector;

    //model
    volatile MechSlot slot;
    /**
     * Null means the slot is empty; invalidate() uses this to choose between the empty and the
     * existing-mech layout.
     */
    volatile Mech mech;
    /**
     * Assigned only in onEventAsync(MechBlueprintUpdate) on Gos.main. While it is null,
     * invalidateExistingMech skips the wireframe and the cells.
     */
    volatile MechBlueprint blueprint;

    //GL
    volatile SingleMechView glView;

    //progress
    public volatile ProgressBar progressBar;
    /**
     * Non-null while an attack countdown is subscribed to vector.ticker; showTicker returns true
     * for as long as it is set.
     */
    public volatile Subscription tickerSub;

    //state
    volatile EventTrace blueprintUpdateTrace = new EventTrace();


    //********    INIT    ********
    public Slot(final MechSlot slot, WeakReference<? extends BaseActivity> ctx, SlotVector vector) {
        this.slot = slot;
        this.vector = vector;
        this.ctx = ctx;

        // The renderer comes from a shared instance and is handed the view only through a weak
        // reference.
        glView = UI.find(ctx(), R.id.mechs_slot_glview);
        glView.setRenderer(SingleMechViewRenderer.getInstance(Ref.weak(glView)));

        // Registers this slot's onEventAsync handlers with the activity; onPause undoes this.
        ctx().subscribe(this);
    }


    //********    INVALIDATION    ********
    public void invalidate(final MechSlot slot, final boolean emitUpdate) {
        // Returns early when the loaded mech's id matches the slot's mech, so neither the slot
        // field nor the view is refreshed.
        if(mech != null && mech.id == slot.mech) return;

        this.slot = slot;
        if(slot.mech != null) {
            invalidateMech(emitUpdate);
        } else {
            // With no mech, the repaint is posted to Gos.main through an empty observable, whose
            // onCompleted is the only callback that fires.
            mech = null;
            Observable.empty().observeOn(Gos.main).subscribe(new SimpleSubscriber<Object>() {
                @Override public void onCompleted() {
                    Slot.this.invalidate();

                    super.onCompleted();
                }
            });
        }
    }

    public void invalidateMech(final boolean emitUpdate) {
        final Slot slot = this;
        // Two-step chain: the mech is fetched and stored, then the blueprint for its type and
        // level is fetched.
        Gos.sf().mechService().getMech(this.slot.mech).flatMap(new Func1<Mech, Observable<MechBlueprint>>() {
            @Override public Observable<MechBlueprint> call(final Mech mech) {
                slot.mech = mech;
                return Gos.sf().mechService().getMechBlueprint(mech.type,  mech.level);
            }
        }).subscribe(new Action1<MechBlueprint>() {
            @Override public void call(MechBlueprint mechBlueprint) {
                if(mechBlueprint != null) {
                    // The blueprint travels through the event bus, so onEventAsync applies the
                    // same type, level and trace checks as for any other update; emitUpdate is
                    // carried inside the event.
                    slot.ctx().emit(new MechService.MechBlueprintUpdate(mechBlueprint, emitUpdate));
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                // A failed lookup leaves the slot as it is.
            }
        });
    }

    public void invalidateMech() {
        invalidateMech(true);
    }

    void invalidate() {
        // The menu button is enabled for every slot, but the panel is repainted only when this
        // slot's button is the active one.
        vector.menu.enableButton(this.slot.index);
        if(vector.menu.activeButton != null && vector.menu.activeButton.index == this.slot.index) {
            if(this.mech == null) {
                invalidateEmptyMech();
            } else {
                invalidateExistingMech();
            }
        }
    }

    void invalidateEmptyMech() {
        // Resets the panel to the empty-slot state: only attach and build stay visible, and every
        // stat shows "-".
        glView.clearModel();

        vector.attach.show();
        vector.build.show();
        vector.detach.hide();
        vector.upgrade.hide();
        vector.repairRight.hide();
        vector.repairLeft.hide();

        if(progressBar != null) {
            // The bar is cancelled and detached, but the field keeps the reference.
            progressBar.cancel();
            progressBar.detach();
        }

        UI.hide(ctx(), R.id.mechs_slot_upgrade_progress);
        UI.hide(ctx(), R.id.mechs_slot_time_remaining);

        UI.text(ctx(), R.id.mechs_slot_name, "-");
        UI.text(ctx(), R.id.mechs_slot_level_value, "-");
        UI.text(ctx(), R.id.mechs_slot_frame_value, "-");

        UI.text(ctx(), R.id.mech_damage_value, "-");
        UI.text(ctx(), R.id.mech_armor_value, "-");
        UI.text(ctx(), R.id.mech_accuracy_value, "-");
        UI.text(ctx(), R.id.mech_critical_value, "-");

        UI.show(ctx(), R.id.mechs_slot_message_empty_txt);

        for(int i = 0; i < vector.weaponCells.length; i++) {
            vector.weaponCells[i].disable();
        }
        for(int i = 0; i < vector.systemCells.length; i++) {
            vector.systemCells[i].disable();
        }
    }

    void invalidateExistingMech() {
        vector.attach.hide();
        vector.build.hide();
        UI.hide(ctx(), R.id.mechs_slot_time_remaining);

        UI.text(ctx(), R.id.mechs_slot_name, blueprint != null ? blueprint.name : "-");
        UI.text(ctx(), R.id.mechs_slot_level_value, String.valueOf(mech.level));
        // Converts the damage fraction into the percentage of frame left. For example, damage 0.25
        // gives 100 - 25 = 75, shown as "75%". The cast truncates, so 0.333 gives 67%.
        UI.text(ctx(), R.id.mechs_slot_frame_value, String.valueOf(100 - (int) (mech.getDamage() * 100f) + "%"));

        // Priority order is upgrade progress, then attack countdown, then arena, then idle. Each
        // show method has side effects, and the else-if chain skips the later ones once an earlier
        // one returns true.
        if(showProgressBar()) {
            vector.upgrade.hide();
            vector.repairRight.hide();
            vector.repairLeft.hide();
            vector.detach.hide();
            progressBar.attach(UI.find(ctx(), R.id.mechs_slot_upgrade_progress),
                UI.<ImageView> find(ctx(), R.id.mechs_slot_upgrade_progress_bar));

            // A damaged mech that is being upgraded gets the left repair button. The idle branch
            // below uses the right one.
            if(mech.hasDamage()) {
                showRepairButton(true);
            }
        } else if(showTicker()) {
            vector.upgrade.hide();
            vector.repairRight.hide();
            vector.repairLeft.hide();
            vector.detach.hide();
            UI.show(ctx(), R.id.mechs_slot_time_remaining);

        } else if(showArenaMessage()) {
            vector.upgrade.hide();
            vector.repairRight.hide();
            vector.repairLeft.hide();
            vector.detach.hide();
            UI.show(ctx(), R.id.mechs_slot_time_remaining);

        } else {
            UI.hide(ctx(), R.id.mechs_slot_upgrade_progress);
            vector.detach.show();

            if(mech.hasDamage()) {
                showRepairButton(false);
            } else {
                showUpgradeButton();
            }
        }

        // Parts that read the blueprint are painted only after it has arrived.
        if(blueprint != null) {
            UI.hide(ctx(), R.id.mechs_slot_message_empty_txt);
            invalidateWireFrame();
            invalidateWeaponCells();
            invalidateSystemCells();
        }
    }

    void invalidateWireFrame() {
        glView.reloadModel(mech, blueprint.model);
    }

    void invalidateWeaponCells() {
        // The subscriber callbacks below can only reach final locals, so the sum is kept in a
        // mutable holder.
        final MutableDouble damage = new MutableDouble(0f);

        final MechService mechService = Gos.sf().mechService();
        for(int i = 0; i < vector.weaponCells.length; i++) {
            // A weapon id of zero or less leaves the cell disabled. Templates are looked up by i /
            // 2, so cells 0 and 1 share group 0, and cells 2 and 3 share group 1.
            final int weapon = mech.getWeapon(i);
            if(weapon > 0) {
                final int cellIndex = i;
                // toBlocking waits for the lookup, so the damage sum is complete before the text
                // is set.
                mechService.getWeaponTemplate(i / 2, weapon).toBlocking().subscribe(new SimpleSubscriber<WeaponTemplate>() {
                    @Override public void onNext(WeaponTemplate weaponTemplate) {
                        if(weaponTemplate != null) {
                            vector.weaponCells[cellIndex].enable(
                                weaponTemplate.name, weaponTemplate.damage, mech.getWeaponDamage(cellIndex));
                            // Each weapon adds its template damage scaled by the blueprint bonus.
                            // For example, template damage 20 with blueprint damage 0.5 adds 30.
                            damage.add(
                                (double) weaponTemplate.damage * (1d + blueprint.damage));
                        } else {
                            vector.weaponCells[cellIndex].disable();
                        }
                    }
                });
            } else {
                vector.weaponCells[i].disable();
            }
        }
        UI.text(ctx(), R.id.mech_damage_value, String.valueOf((int)damage.get()));
        UI.text(ctx(), R.id.mech_armor_value, String.valueOf(blueprint.armor.intValue()));
    }

    void invalidateSystemCells() {
        final MutableDouble accuracy = new MutableDouble(0f);
        final MutableDouble critical = new MutableDouble(0f);

        final MechService mechService = Gos.sf().mechService();
        for(int i = 0; i < vector.systemCells.length; i++) {
            final int cellIndex = i;
            // Unlike weapons, every system cell is looked up whatever its id; only a null template
            // disables the cell.
            mechService.getSystemTemplate(i, mech.getSystem(i)).toBlocking().subscribe(new SimpleSubscriber<SystemTemplate>() {
                @Override public void onNext(SystemTemplate systemTemplate) {
                    if(systemTemplate != null) {
                        vector.systemCells[cellIndex].enable(systemTemplate.name, mech.getSystemDamage(cellIndex));
                        accuracy.add((double) systemTemplate.accuracy);
                        critical.add((double) systemTemplate.criticalHit);
                    } else {
                        vector.systemCells[cellIndex].disable();
                    }
                }
            });
        }
        // Bonuses are summed and truncated. For example, system accuracies of 5 and 3 show "+8%".
        UI.text(ctx(), R.id.mech_accuracy_value, "+" + (int) accuracy.get() + "%");
        UI.text(ctx(), R.id.mech_critical_value, "+" + (int) critical.get() + "%");
    }

    boolean showProgressBar() {
        // An existing bar whose upgrade time has run out is torn down, and the method reports no
        // upgrade.
        if(progressBar != null && mech.upgradeTimeLeft <= 0) {
            progressBar.cancel();
            progressBar.detach();
            progressBar = null;
            return false;
        }
        // An existing bar is kept as it is; no second ProgressBar is started.
        if(progressBar != null) {
            return true;
        }

        if(mech.upgradeTimeLeft > 0 && progressBar == null) {
            final long totalTime = mech.upgradeTimeTotal;
            // The remaining time is the time reported for the mech minus the time elapsed since
            // clientTime. For example, 60000 ms reported 10 s ago leaves 50000 ms. If the result
            // is zero or less, no bar is created and the method returns false.
            final long timeLeft = mech.upgradeTimeLeft - (System.currentTimeMillis() - mech.clientTime);
            if(timeLeft > 0) {
                progressBar = new ProgressBar(totalTime, timeLeft, Pair.create(slot, mech), new MechUpgradedCallback());
                progressBar.start();
                return true;
            }
        }
        return false;
    }

    boolean showTicker() {
        // Same three cases as showProgressBar, applied to the attack countdown and its ticker
        // subscription.
        if(tickerSub != null && mech.attackTimeLeft <= 0) {
            tickerSub.unsubscribe();
            tickerSub = null;
            return false;
        }
        if(tickerSub != null) {
            return true;
        }

        if(mech.attackTimeLeft > 0 && tickerSub == null) {
            final long timestamp = System.currentTimeMillis();
            // Computed once at subscription. Each tick then subtracts the time elapsed since
            // timestamp.
            final long timeRemaining = mech.attackTimeLeft - (timestamp - mech.clientTime);
            tickerSub = vector.ticker.subscribe(new SimpleSubscriber<Long>() {
                @Override public void onNext(Long aLong) {
                    final long timeLeft = timeRemaining - (System.currentTimeMillis() - timestamp);
                    // At zero, the label shows zero time and the subscriber's own onCompleted is
                    // called.
                    if(timeLeft <= 0) {
                        invalidate(0);
                        onCompleted();
                    } else if(timeLeft / 1000 < timeRemaining / 1000) {
                        invalidate(timeLeft);
                    }
                }

                void invalidate(long timeLeft) {
                    UI.text(ctx(), R.id.mechs_slot_time_remaining, UI.timeLeft(timeLeft));
                }
            });
            return true;
        }
        return false;
    }

    boolean showArenaMessage() {
        if(mech.arena != null) {
            // Placeholder text shown at once; it is refined when the arena info arrives.
            UI.text(ctx(), R.id.mechs_slot_time_remaining, "in battle arena");

            final Slot slot = this;
            Gos.sf().sectorService().getSectorArenaInfo(mech.arena).observeOn(Gos.main).subscribe(new Action1<SectorArenaInfo>() {
                @Override public void call(SectorArenaInfo arenaInfo) {
                    // Drops a late reply if the active slot has changed index or now holds a
                    // different mech. The arena type is shown one-based, so type 0 shows as ":1".
                    if(arenaInfo != null &&
                        slot.vector.activeSlot().slot.index == slot.slot.index &&
                        slot.vector.activeSlot().slot.mech.equals(slot.mech.id)) {
                        UI.text(ctx(), R.id.mechs_slot_time_remaining, "in battle arena (" + arenaInfo.sector + ":" + (arenaInfo.type + 1) + ")");
                    }
                }
            });
            return true;
        }
        return false;
    }

    void showUpgradeButton() {
        vector.repairRight.hide();
        vector.repairLeft.hide();
        // The button is shown first and enabled only later, if the colony resources cover the next
        // level's costs.
        vector.upgrade.show(false);

        final ColonyService colonyService = Gos.sf().colonyService();
        Gos.sf().mechService().getMechBlueprint(mech.type, mech.level + 1).flatMap(new Func1<MechBlueprint, Observable<Boolean>>() {
            @Override public Observable<Boolean> call(MechBlueprint blueprint) {
                // zip pairs the blueprint with the first value of each of the three resource
                // lookups and emits one Boolean.
                return Observable.zip(
                    Observable.just(blueprint),
                    colonyService.getResource(0),
                    colonyService.getResource(1),
                    colonyService.getResource(2),
                    new Func4<MechBlueprint, Resource, Resource, Resource, Boolean>() {
                        @Override public Boolean call(MechBlueprint mechBlueprint, Resource resMetal, Resource resOil, Resource resWater) {
                            // Any missing resource counts as not enough.
                            return resMetal != null && resOil != null && resWater != null &&
                                resMetal.getValue() >= mechBlueprint.getCostMetal() &&
                                resOil.getValue() >= mechBlueprint.getCostOil() &&
                                resWater.getValue() >= mechBlueprint.getCostWater();
                        }
                    }
                );
            }
        }).observeOn(Gos.main).subscribe(new SimpleSubscriber<Boolean>() {
            @Override public void onNext(Boolean enough) {
                if(enough) vector.upgrade.enable();
            }
        });
    }

    void showRepairButton(final boolean left) {
        vector.upgrade.hide();
        // The left flag chooses the button, and the same flag later decides which one gets
        // enabled.
        if(left) {
            vector.repairLeft.show(false);
            vector.repairRight.hide();
        } else {
            vector.repairLeft.hide();
            vector.repairRight.show(true);
        }

        final ColonyService colonyService = Gos.sf().colonyService();
        // Repair is priced from the current level's blueprint, while upgrade uses level + 1.
        Gos.sf().mechService().getMechBlueprint(mech.type, mech.level).flatMap(new Func1<MechBlueprint, Observable<Boolean>>() {
            @Override public Observable<Boolean> call(MechBlueprint mechBlueprint) {
                return Observable.zip(Observable.just(mechBlueprint),
                    colonyService.getResource(0),
                    colonyService.getResource(1),
                    colonyService.getResource(2), new Func4<MechBlueprint, Resource, Resource, Resource, Boolean>() {
                    @Override public Boolean call(MechBlueprint mechBlueprint, Resource resMetal, Resource resOil, Resource resWater) {
                        // Repair costs the current level's costs times the damage, as the repair
                        // dialog asks. For example, damage 0.5 on a metal cost of 1000 needs 500
                        // metal.
                        final float costModifier = mech.getDamage();
                        return resMetal != null && resOil != null && resWater != null &&
                            resMetal.getValue() >= mechBlueprint.getCostMetal() * costModifier &&
                            resOil.getValue() >= mechBlueprint.getCostOil() * costModifier &&
                            resWater.getValue() >= mechBlueprint.getCostWater() * costModifier;
                    }
                });
            }
        }).observeOn(Gos.main).subscribe(new SimpleSubscriber<Boolean>() {
            @Override public void onNext(Boolean enough) {
                // Only ever enables; when resources fall short, the button keeps the state that
                // show() gave it.
                if(enough) {
                    if(left) {
                        vector.repairLeft.enable();
                    } else {
                        vector.repairRight.enable();
                    }
                }
            }
        });
    }


    //********    ACTION    ********
    public void onWeaponCellTap(WeaponCell cell, int touches) {
        for(int i = 0; i < vector.weaponCells.length; i++) {
            // Every other cell is reset, and the tapped one is left alone, so its tap count can
            // build up across touches.
            if(vector.weaponCells[i] != cell) vector.weaponCells[i].reset();
        }
        for(int i = 0; i < vector.systemCells.length; i++) {
            vector.systemCells[i].reset();
        }

        if(mech != null) {
            if(cell.enabled) {
                // A mech with an attack countdown or an arena assignment counts as offline, and
                // its cells cannot be used.
                if(mech.attackTimeLeft > 0 || mech.arena != null) {
                    UI.error();
                    UI.alert(ctx(), R.string.msg_mech_offline);
                } else {
                    glView.selectWeapon(cell.type);

                    // tap returns the tap count. More than one opens the weapon dialog; a single
                    // tap plays sound cell.type / 2 + 12, so type 3 plays 13.
                    if(cell.tap(touches) > 1) {
                        ctx().emit(new AbstractTemplateDialog.SelectMechWeapon(Pair.create(cell.type, mech)));
                    } else {
                        UI.sfx(cell.type / 2 + 12);
                    }
                }
            } else {
                UI.error();
                UI.alert(ctx(), R.string.msg_mech_weapon_unavailable);
            }
        }
    }

    public void onSystemCellTap(SystemCell cell, int touches) {
        for(int i = 0; i < vector.systemCells.length; i++) {
            if(vector.systemCells[i] != cell) vector.systemCells[i].reset();
        }
        for(int i = 0; i < vector.weaponCells.length; i++) {
            vector.weaponCells[i].reset();
        }

        if(mech != null) {
            // System taps check only the offline state; unlike weapons, they do not check whether
            // the cell is enabled.
            if(mech.attackTimeLeft > 0 || mech.arena != null) {
                UI.error();
                UI.alert(ctx(), R.string.msg_mech_offline);
            } else {
                glView.selectSystem(cell.type);

                if(cell.tap(touches) > 1) {
                    ctx().emit(new AbstractTemplateDialog.SelectMechSystem(Pair.create(cell.type, mech)));
                } else {
                    // A single tap plays sound cell.type + 9; for example, type 2 plays 11.
                    UI.sfx(cell.type + 9);
                }
            }
        }
    }


    //********    PROGRESS ACTIONS    ********
    public void onEventAsync(MechService.MechBlueprintUpdate event) {
        final MechBlueprint eventBlueprint = event.getPayload();
        // Ignores blueprints for another type or level, and all blueprints while the slot has no
        // mech.
        if(mech == null || (eventBlueprint.type != mech.type || eventBlueprint.level != mech.level)) return;
        // Drops a local payload after a remote one has been recorded; otherwise the event is
        // recorded.
        if(blueprintUpdateTrace.isRemote() && event.isPayloadLocal()) return;
        blueprintUpdateTrace.record(event);

        // The handler runs off the main scheduler, so the field write and the repaint are moved
        // onto Gos.main.
        Observable.just(eventBlueprint).observeOn(Gos.main).subscribe(new SimpleSubscriber<MechBlueprint>() {
            @Override public void onNext(MechBlueprint mechBlueprint) {
                blueprint = mechBlueprint;
                invalidate();
            }
        });
    }

    public void onEventAsync(MechService.MechUpdated event) {
        final MechSlot eventSlot = event.getPayload().first;
        // Only the slot whose index matches the upgraded slot reacts.
        if(eventSlot.index != slot.index) return;
        final Mech upgradedMech = event.getPayload().second;
        // The level is raised locally only when the event's mech still has the same level. For
        // example, both at 3 makes this mech level 4; an event already at 4 leaves it alone.
        if(mech.level == upgradedMech.level) mech.level++;

        // The bar is detached and cleared, not cancelled, so the next showProgressBar decides
        // again from upgradeTimeLeft.
        if(progressBar != null) {
            progressBar.detach();
            progressBar = null;
        }
        // The blueprint for the new level is fetched and sent back through the bus, which makes
        // onEventAsync repaint the slot.
        Gos.sf().mechService().getMechBlueprint(mech.type, mech.level).subscribe(new SimpleSubscriber<MechBlueprint>() {
            @Override public void onNext(MechBlueprint blueprint) {
                if(blueprint != null) {
                    ctx().emit(new MechService.MechBlueprintUpdate(blueprint));
                }
            }
        });
    }


    //********    LIFECYCLE    ********
    @Override public void onPause() {
        // Stops event delivery and the attack countdown. The upgrade progress bar keeps running
        // until onDestroy cancels it.
        ctx().unsubscribe(this);
        if(tickerSub != null) {
            tickerSub.unsubscribe();
            tickerSub = null;
        }
    }

    @Override public void onResume() {
        // The ticker is not restarted here. Because tickerSub is null, the next repaint through
        // showTicker subscribes again.
        ctx().subscribe(this);
    }

    public void onDestroy() {
        if(progressBar != null) {
            progressBar.cancel();
        }
    }


    //********    HELPERS    ********
    BaseActivity ctx() {
        // Returns whatever the weak reference still holds, which is null once the activity has
        // been collected.
        return ctx.get();
    }

}
