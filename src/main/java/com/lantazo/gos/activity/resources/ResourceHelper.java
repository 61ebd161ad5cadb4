/*
 * Abstract controller for one building type's panel, placed in the activity or, when a dialog
 * reference is given, in that dialog. Construction subscribes it to the activity's event bus,
 * applies the typeface and runs the subclass's initHelper. Taps are routed to the progress bar,
 * the upgrade button or the body, each emitting an event for a dialog. Building and resource
 * events from ColonyService update the held building, the level, production, energy and raw
 * labels, the progress bar and the upgrade button, whose enabled state comes from an Rx chain over
 * the service. onPause and onResume toggle the bus subscription, and onDestroy also cancels the
 * bar.
 */
package com.lantazo.gos.activity.resources;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.callback.BuildingUpgradedCallback;
import com.lantazo.gos.activity.resources.dialog.BuildingInfoDialog;
import com.lantazo.gos.activity.resources.dialog.ResourceUpgradeDialog;
import com.lantazo.gos.activity.resources.dialog.ResourceUpgradeProgressDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.bus.EventTrace;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

public abstract class ResourceHelper implements TapAware, Pausable {

    /**
     * When true, showProgressBar hides the upgrade button before starting the bar; a subclass may
     * set it false to leave the button visible.
     */
    protected boolean hideUpgradeButtonDuringProgress = true;

    public SelectableView body;
    public ImageButton upgrade;
    /**
     * Null means no upgrade bar is running; onTap relies on this to decide whether the upgrade
     * button can be hit.
     */
    public volatile ProgressBar progressBar;

    /**
     * ctx() and dialog() return null once these referents are collected; a non-null dialog makes
     * every view lookup and label write go to the dialog instead of the activity.
     */
    protected WeakReference<? extends BaseActivity> activity;
    protected WeakReference<AbstractDialog> dialog;

    /**
     * The update handlers drop local payloads once their trace reports remote.
     */
    protected EventTrace buildingUpdateTrace;
    protected EventTrace resourceUpdateTrace;

    /**
     * Latest known state of this type's building, null until the first matching BuildingUpdate;
     * the BuildingUpdated handler, showProgressBar, showUpgradeButton and updateBuildingValues
     * dereference it.
     */
    protected volatile Building building;

    public ResourceHelper(WeakReference<? extends BaseActivity> activity) {
        // An empty weak reference makes dialog.get() null, so views are looked up in the activity.
        this(activity, Ref.<AbstractDialog>weak(null));
    }

    public ResourceHelper(WeakReference<? extends BaseActivity> activity, WeakReference<AbstractDialog> dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.buildingUpdateTrace = new EventTrace();
        this.resourceUpdateTrace = new EventTrace();
        // Java runs init, and so the subclass's initHelper, before the subclass's own field
        // initializers, so initHelper cannot rely on them; the bus subscription is already active
        // by then.
        ctx().subscribe(this);
        init();
    }

    /**
     * Type number matched against every building, template and resource payload;
     * unlockAchievements knows types 0 to 4.
     */
    protected abstract Integer getResourceType();

    protected abstract Integer[] getElementIds();

    public abstract void initHelper();

    protected BaseActivity ctx() {
        return activity.get();
    }

    protected AbstractDialog dialog() {
        return dialog.get();
    }

    public void init() {
        if (dialog.get() != null) {
            UI.typeface(dialog(), "neo", getElementIds());
        } else {
            UI.typeface(ctx(), "neo", getElementIds());
        }

        initHelper();
    }

    @Override
    public boolean onTap(MotionEvent e) {
        if (dialog.get() == null) {
            upgrade.measure(false);
            body.measure(false);
            if (progressBar != null) {
                progressBar.measure(false);
            }
        }

        // Hit order is progress bar, then upgrade button, then body; false is returned when none
        // is hit.
        if (progressBar != null && progressBar.isSelected(e)) {
            return onProgressBarTap();
        }

        // While a bar exists the upgrade button is never tested, even if
        // hideUpgradeButtonDuringProgress left it visible.
        if (progressBar == null && upgrade.isSelected(e)) {
            return onUpgradeButtonTap();
        }

        if (body.isSelected(e)) {
            return onBodyTap();
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    //todo disable while upgrading / upgrade all feature
    protected boolean onUpgradeButtonTap() {
        upgrade.select();
        ctx().emit(new ResourceUpgradeDialog.UpgradeResource(Pair.create(getResourceType(), upgrade)));
        return true;
    }

    protected boolean onBodyTap() {
        ctx().emit(new BuildingInfoDialog.ShowBuildingInfo(getResourceType()));
        return true;
    }

    protected boolean onProgressBarTap() {
        // progressBar is non-null here because onTap only calls this after checking it.
        ctx().emit(new ResourceUpgradeProgressDialog.UpgradeResourceProgress(R.string.msg_facility_upgrading, Pair.create(progressBar.getTimeLeft(), progressBar.getProgress())));
        return true;
    }

    /**
     * A template change for this type refetches the building and re-emits it as a BuildingUpdate,
     * so the refresh happens in the BuildingUpdate handler below.
     */
    public void onEventAsync(ColonyService.BuildingTemplateUpdate castEvent) {
        BuildingTemplate t = castEvent.getPayload();
        if (t.type == getResourceType()) {
            getBuilding().subscribe(new SimpleSubscriber<Building>() {
                @Override
                public void onNext(Building building) {
                    ctx().emit(new ColonyService.BuildingUpdate(building));
                }
            });
        }
    }

    public void onEventMainThread(ColonyService.BuildingUpdate castEvent) {
        Building building = castEvent.getPayload();

        if (building.type == getResourceType()) {

            //ignore
            if (buildingUpdateTrace.isRemote() && castEvent.isPayloadLocal()) return;

            //type 5 takes no local updates
            if (castEvent.isPayloadLocal() && 5 == getResourceType()) return;

            // Local payloads are dropped once the trace reports remote, and always for type 5;
            // only accepted events are recorded.
            buildingUpdateTrace.record(castEvent);

            //save to local feed
            saveBuilding(castEvent.getPayload());

            //achievements
            unlockAchievements(castEvent.getPayload());

            //and update UI
            updateBuildingValues();

            // The labels read the held building, which saveBuilding may have kept at a higher
            // level than the payload; the upgrade button is shown only when no bar is running or
            // was just started.
            if (!showProgressBar()) {
                showUpgradeButton();
            }
        }
    }

    public void onEventMainThread(ColonyService.ResourceUpdate castEvent) {
        //sync local resource
        Resource resource = castEvent.getPayload();
        // Only the helper whose type matches writes the raw value and re-checks affordability, so
        // a helper re-evaluates its button only when its own resource changes.
        if (resource.type == getResourceType()) {

            //ignore
            if (resourceUpdateTrace.isRemote() && castEvent.isPayloadLocal()) return;

            //save it
            resourceUpdateTrace.record(castEvent);

            //update UI
            if (dialog.get() != null) {
                UI.text(dialog(), getRawValueId(), UI.formatRaw(resource.value));
            } else {
                UI.text(ctx(), getRawValueId(), UI.formatRaw(resource.value));
            }

            //and enable upgrade button (if possible)
            enableUpgradeButton();
        }
    }

    public void onEventMainThread(ColonyService.BuildingUpdated castEvent) {
        Building building = castEvent.getPayload();

        if (building.type == getResourceType()) {

            // Example: held level 3 and finished level 3 make the held building 4; a second helper
            // sharing that building then sees 4 and leaves it alone.
            Integer finishedLevel = building.level;

            //simple if: we are one level behind: update
            if (this.building.level == finishedLevel) {
                this.building.level = this.building.level + 1;
            }

            updateBuildingValues();

            //clean up progress bar
            if (progressBar != null) {
                // The bar is hidden and dropped so showUpgradeButton, which needs progressBar
                // null, can show the button.
                progressBar.hide();
                progressBar = null;
            }

            showUpgradeButton();

            // Achievements use the held, possibly bumped building, so finishing level 1 to 2
            // unlocks them.
            unlockAchievements(this.building);
        }
    }

    /**
     * Returns true when a bar is running or was just started. A bar older than 10,000 ms whose
     * building shows no booked time is cancelled first, so a bar left behind is cleared.
     */
    protected boolean showProgressBar() {
        //if old (because of exception) and (no time left for upgrade), clean it up
        if (progressBar != null && (building.upgradeTimeLeft <= 0 && progressBar.age() > 10000L)) {
            progressBar.cancel();
            progressBar = null;
        }

        //a running progress bar is already shown
        ProgressBar localProgressBar = progressBar;
        if (localProgressBar != null) {
            return true;
        }

        //if it's new & still booked time left => show progress bar
        if (building.upgradeTimeLeft > 0 && progressBar == null) {
            // Booked time is counted from clientTime: upgradeTimeLeft 60,000 ms with clientTime
            // 20,000 ms ago leaves 40,000 ms; at zero or less no bar starts and false is returned.
            long timeLeft = building.upgradeTimeLeft - (System.currentTimeMillis() - building.clientTime);
            if (timeLeft > 0) {
                if (hideUpgradeButtonDuringProgress) {
                    upgrade.hide();
                }

                View progArea;
                ImageView progBar;

                if (dialog() != null) {
                    progArea = UI.find(dialog(), getProgressId());
                    progBar = (ImageView) UI.find(dialog(), getProgressBarId());
                } else {
                    progArea = UI.find(ctx(), getProgressId());
                    progBar = (ImageView) UI.find(ctx(), getProgressBarId());
                }
                // The bar finishes with the type and level it started from: the held building is
                // shared with the other helper of this type, whose handler may bump it first.
                Building started = new Building();
                started.type = building.type;
                started.level = building.level;
                progressBar = new ProgressBar(progArea, progBar, building.upgradeTimeTotal, timeLeft, started, new BuildingUpgradedCallback());
                progressBar.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the next level's template; only a non-null template shows the button and re-checks
     * affordability, otherwise the button is left as it was.
     */
    protected void showUpgradeButton() {
        //if no progress bar
        if (progressBar == null) {
            //show upgrade button (if possible)
            getTemplate(building.type, building.level + 1).subscribe(new SimpleSubscriber<BuildingTemplate>() {
                @Override
                public void onNext(BuildingTemplate t) {
                    if (t != null) {
                        //if no progress bar: show form
                        upgrade.show(false);
                        enableUpgradeButton();
                    }
                }
            });
        }
    }

    protected void updateBuildingValues() {
        if (dialog.get() != null) {
            UI.text(dialog(), getLevelValueId(), String.valueOf(building.level));
        } else {
            UI.text(ctx(), getLevelValueId(), String.valueOf(building.level));
        }

        // The callback reads the building field when the template arrives, not when it was
        // requested.
        getTemplate(building.type, building.level).subscribe(new SimpleSubscriber<BuildingTemplate>() {
            @Override
            public void onNext(BuildingTemplate t) {
                if (t != null) {
                    //calculate production
                    int val = (int) (building.output * t.output);
                    //get color by production
                    int color = R.color.pastelmagenta2;
                    // Production is building output times template output, truncated: 0.75 × 40
                    // gives 30, shown in red2 since output is below 1.0; at 1.0 or above it uses
                    // pastelmagenta2.
                    if (building.output < 1.0f) color = R.color.red2;
                    //update UI
                    if (dialog.get() != null) {
                        UI.text(dialog(), getProductionValueId(), String.valueOf(val), color);
                        UI.text(dialog(), getEnergyValueId(), String.valueOf(t.energy));
                    } else {
                        UI.text(ctx(), getProductionValueId(), String.valueOf(val), color);
                        UI.text(ctx(), getEnergyValueId(), String.valueOf(t.energy));
                    }
                }
            }
        });

    }

    protected void saveBuilding(Building building) {
        // Replaces on an equal or higher level and keeps the held one on a lower level: held 3 and
        // incoming 2 keeps 3.
        if (this.building == null || building.level >= this.building.level) {
            this.building = building;
        }
    }


    //todo optimize: try getting all 3 resources: if all present: get building: then get template
    //todo boolean canAfford(Building building, BuildingTemplate t)
    void enableUpgradeButton() {
        // upgrade stays disabled while output is below 80%
        final AtomicInteger output = new AtomicInteger(1);

        // Fetches the building from the service rather than using the held field, records its
        // output, fetches the next-level template and zips the three resources into one
        // affordability flag. A null building or template yields an empty stream, so onNext never
        // runs and the button keeps its state.
        if (upgrade != null) {
            getBuilding().flatMap(new Func1<Building, Observable<BuildingTemplate>>() {
                @Override
                public Observable<BuildingTemplate> call(Building b) {
                    if (b != null) {
                        // The AtomicInteger carries this value from the first step to the final
                        // subscriber; output is truncated to a percentage, so 0.799 gives 79.
                        output.set((int) (b.output * 100));
                        return getTemplate(b.type, b.level + 1);
                    } else {
                        return Observable.empty();
                    }
                }
            }).flatMap(new Func1<BuildingTemplate, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(final BuildingTemplate t) {
                    if (t != null) {
                        // resource types: 0 metal, 1 oil, 2 water
                        return Observable.zip(
                                getResource(0),
                                getResource(1),
                                getResource(2),
                                new Func3<Resource, Resource, Resource, Boolean>() {
                                    @Override
                                    public Boolean call(Resource metal, Resource oil, Resource water) {
                                        // Zip combines the first item of each resource stream; a
                                        // missing resource counts as unaffordable.
                                        return (metal != null && oil != null && water != null) &&
                                                (metal.value >= t.getCostMetal() &&
                                                        oil.value >= t.getCostOil() &&
                                                        water.value >= t.getCostWater());
                                    }
                                });
                    } else {
                        return Observable.empty();
                    }
                }
            }).subscribeOn(Gos.main).subscribe(new SimpleSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean enabled) {
                    // Both affordability and an output of at least 80 are needed: affordable with
                    // 79 still disables.
                    if (enabled && output.get() >= 80) {
                        upgrade.enable();
                    } else {
                        upgrade.disable();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Any error in the chain leaves the button disabled.
                    super.onError(e);
                    upgrade.disable();
                }
            });
        }
    }

    void unlockAchievements(Building building) {
        // Only a building at exactly level 2 unlocks anything, and only for types 0 to 4; since
        // this runs on every accepted BuildingUpdate and BuildingUpdated, a level-2 building
        // requests the unlock each time.
        switch (building.type) {
            case 0: {
                //achi - upgraded metal factory
                if (building.level == 2) {
                    Gos.sf().playService(ctx()).unlockAchievement(R.string.achievement_moar_metal);
                }
                break;
            }
            case 1: {
                //achi - upgraded oil refinery
                if (building.level == 2)
                    Gos.sf().playService(ctx()).unlockAchievement(R.string.achievement_moar_oil);
                break;
            }
            case 2: {
                //achi - upgraded desalination
                if (building.level == 2)
                    Gos.sf().playService(ctx()).unlockAchievement(R.string.achievement_moar_water);
                break;
            }
            case 3: {
                //achi - upgraded mini nuke
                if (building.level == 2)
                    Gos.sf().playService(ctx()).unlockAchievement(R.string.achievement_moar_power);
                break;
            }
            case 4: {
                //achi - upgraded science lab
                if (building.level == 2)
                    Gos.sf().playService(ctx()).unlockAchievement(R.string.achievement_teeny_tiny_nerd);
                break;
            }
        }
    }

    /**
     * These view ids default to 0; subclasses override the ones their layout has.
     */
    protected int getProductionValueId() {
        return 0;
    }

    protected int getRawValueId() {
        return 0;
    }

    protected int getEnergyValueId() {
        return 0;
    }

    protected int getLevelValueId() {
        return 0;
    }

    protected int getProgressId() {
        return 0;
    }

    protected int getProgressBarId() {
        return 0;
    }

    //Observers

    protected Observable<BuildingTemplate> getTemplate(Integer type, Integer level) {
        // Template and resource streams are observed on Gos.main, unlike the building streams
        // below, which are returned as the service gives them.
        return Gos.sf().colonyService().getBuildingTemplate(type, level).observeOn(Gos.main);
    }

    protected Observable<Resource> getResource(Integer type) {
        return Gos.sf().colonyService().getResource(type).observeOn(Gos.main);
    }

    protected Observable<Building> getBuilding() {
        return Gos.sf().colonyService().getBuilding(getResourceType());
    }

    protected Observable<Building> getBuilding(Integer type) {
        return Gos.sf().colonyService().getBuilding(type);
    }

    protected Observable<Building> getBuildings() {
        return Gos.sf().colonyService().getBuildings();
    }

    //Pausable - Lifecycle management

    @Override
    public void onPause() {
        // While paused the helper receives no bus events; onResume subscribes again.
        ctx().unsubscribe(this);
    }

    @Override
    public void onResume() {
        ctx().subscribe(this);
    }

    public void onDestroy() {
        ctx().unsubscribe(this);
        if (progressBar != null) {
            progressBar.cancel();
            progressBar = null;
        }
    }
}
