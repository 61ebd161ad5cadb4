/*
 * Shows one technology's name, description and level, and decides whether to display a running
 * research bar or an upgrade button. A ShowTechInfo event stores the technology and shows the
 * dialog. show() then loads a template, and once it arrives invalidate() fills the texts and picks
 * the bar or the button. TechnologyUpdate and TechnologyUpdated events for the shown type refresh
 * the stored copy while the dialog is open. A tap on the bar emits a progress event, and a tap on
 * the button emits an UpgradeTech event that carries the technology type and the button itself.
 */
package com.lantazo.gos.activity.tech.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.dialog.ResourceUpgradeProgressDialog;
import com.lantazo.gos.activity.tech.TechView;
import com.lantazo.gos.activity.tech.callback.TechUpgradedCallback;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyTemplate;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;

public class TechInfoDialog extends EventAwareDialog<TechView.ShowTechInfo> implements TapAware {

    /**
     * These fields are volatile because busy is written inside the zip function in
     * enableUpgradeButton, which runs on whatever thread the colony service emits on, while taps
     * read them on the main thread.
     */
    volatile ImageButton upgrade;
    /**
     * Non-null only while a research countdown is on screen; onTap and showUpgradeButton use it to
     * switch between bar mode and button mode.
     */
    volatile ProgressBar progressBar;

    /**
     * True when running research already fills every slot; set in enableUpgradeButton, cleared in
     * reset, checked on an upgrade tap.
     */
    volatile boolean busy = false;

    public TechInfoDialog(WeakReference<? extends BaseActivity> activity) {
        super(activity, R.style.dialog, R.layout.main_tech_research_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        UI.typeface(this, "neo",
                R.id.dialog_tech_name,
                R.id.dialog_tech_description,
                R.id.dialog_tech_level_label,
                R.id.dialog_tech_level_value,
                R.id.dialog_tech_button_upgrade_txt,
                R.id.dialog_tech_upgrade_progress_label);

        upgrade = new ImageButton(
                (ImageView) UI.find(this, R.id.dialog_tech_button_upgrade_img),
                (TextView) UI.find(this, R.id.dialog_tech_button_upgrade_txt),
                "#a0f619", "#7e7e7e",
                new int[]{
                        R.drawable.mainmenu_button_green_bg_normal,
                        R.drawable.mainmenu_button_green_bg_pressed,
                        R.drawable.mainmenu_button_green_bg_disabled});

        // The button starts disabled and is enabled only after enableUpgradeButton confirms a free
        // slot and enough resources.
        upgrade.disable();
    }

    @Override
    protected void reset() {

        super.reset();

        // The old countdown must be cancelled and nulled, or showProgressBar's null check would
        // skip building a bar for the next technology.
        if (progressBar != null) {
            progressBar.cancel();
            progressBar = null;
        }

        upgrade.disable();
        busy = false;

        // Placeholders remain until invalidate runs with a loaded template.
        UI.text(this, R.id.dialog_tech_name, "-");
        UI.text(this, R.id.dialog_tech_description, "-");
        UI.text(this, R.id.dialog_tech_level_value, "-");
    }

    @Override
    public void show() {

        super.show();

        Technology technology = event.getPayload();

        // Levels cap at 6: level 3 requests the level-4 template, while level 6 requests level 6
        // itself. Only the template's presence matters here; it gates invalidate().
        Gos.sf().colonyService()
                .getTechnologyTemplate(technology.type,
                        (technology.level < 6) ? technology.level + 1 : 6)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<TechnologyTemplate>() {
                    @Override
                    public void onNext(TechnologyTemplate template) {

                        // A null template leaves the "-" placeholders in place.
                        if (template != null) {
                            invalidate();
                        }
                    }
                });
    }

    void invalidate() {

        // This skips updates that arrive after the dialog has closed.
        if (isShowing()) {

            Technology tech = this.event.getPayload();

            // The string resource name is built from the type, e.g. type 2 gives "tech_2_name".
            UI.text(this, R.id.dialog_tech_name,
                    UI.getString(this, UI.getStringId("tech_" + tech.type + "_name")));

            UI.text(this, R.id.dialog_tech_description,
                    UI.getString(this, UI.getStringId("tech_" + tech.type + "_description")));

            UI.text(this, R.id.dialog_tech_level_value, String.valueOf(tech.level));

            // The bar takes precedence, so the button is considered only when no unfinished
            // research is running.
            if (!showProgressBar()) {
                showUpgradeButton();
            }
        }
    }

    public void onEventMainThread(TechView.ShowTechInfo event) {

        // save must come first because show() reads the payload of the stored event.
        save(event);
        show();
    }

    public void onEventMainThread(ColonyService.TechnologyUpdate update) {

        // event stays null until the first ShowTechInfo arrives.
        if (event != null && isShowing()) {

            Technology thisTech = this.event.getPayload();
            Technology updatedTech = update.getPayload();

            // Only an update for the shown type replaces the stored copy. It is wrapped in a new
            // ShowTechInfo so that getPayload returns the updated technology.
            if (thisTech.type == updatedTech.type) {
                save(new TechView.ShowTechInfo(update.getPayload()));
                invalidate();
            }
        }
    }

    /**
     * The research bar has ended. As on the building side, a finished level equal to the shown
     * level means the shown copy is one behind, so it is bumped and the button replaces the bar.
     */
    public void onEventMainThread(ColonyService.TechnologyUpdated update) {

        if (event != null && isShowing()) {

            Technology thisTech = this.event.getPayload();
            Technology finishedTech = update.getPayload();

            if (thisTech.type == finishedTech.type) {

                // Example: shown level 3 and finished level 3 make the shown level 4; any other
                // pair leaves the shown level unchanged.
                if (thisTech.level == finishedTech.level) {
                    thisTech.level = thisTech.level + 1;
                }

                UI.text(this, R.id.dialog_tech_level_value, String.valueOf(thisTech.level));

                if (progressBar != null) {
                    // The bar is hidden and nulled, because showUpgradeButton does nothing while
                    // progressBar is set.
                    progressBar.hide();
                    progressBar = null;
                }

                showUpgradeButton();
            }
        }
    }

    @Override
    protected void updateButtonCoordinates() {

        // Hit areas are re-measured; the bar is measured only if one exists.
        upgrade.measure(true);

        if (progressBar != null) {
            progressBar.measure(true);
        }
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {

        // Masking strips the pointer index bits, so only a first-finger press counts as a tap.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            onTap(event);
        }
    }

    @Override
    public boolean onTap(MotionEvent event) {

        // The bar and the button are exclusive. A tap on the bar reports its time left and
        // progress, and a tap on the button counts only when no bar exists.
        if (progressBar != null && progressBar.isSelected(event)) {

            ctx().emit(new ResourceUpgradeProgressDialog.UpgradeResourceProgress(
                    R.string.msg_technology_upgrading,
                    Pair.create(progressBar.getTimeLeft(), progressBar.getProgress())));

            return true;

        } else if (progressBar == null && upgrade.isSelected(event)) {

            // With every slot in use, the tap gives error feedback instead of opening the upgrade
            // dialog.
            if (busy) {
                UI.error();
                UI.alert(ctx(), R.string.msg_technology_busy);
            } else {
                // The button is selected and passed in the event so that TechUpgradeDialog can
                // deselect it in its reset.
                upgrade.select();
                ctx().emit(new TechUpgradeDialog.UpgradeTech(Pair.create(this.event.getPayload().type, upgrade)));
            }

            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    boolean showProgressBar() {

        Technology tech = event.getPayload();

        // The null check keeps a repeated invalidate from starting a second countdown.
        if (tech.upgradeTimeLeft > 0 && progressBar == null) {

            // Time left is corrected by the time since the client stored the copy. Example:
            // upgradeTimeLeft 60000 stored 20000 ms ago gives a timeLeft of 40000.
            long passed = System.currentTimeMillis() - tech.clientTime;
            long timeLeft = tech.upgradeTimeLeft - passed;

            // A zero or negative value means the research has already run out locally, so
            // returning false lets invalidate fall back to the button.
            if (timeLeft > 0) {

                upgrade.hide();

                View progressBarHolder = UI.find(this, R.id.dialog_tech_upgrade_progress);

                ImageView progress = (ImageView)
                        UI.find(this, R.id.dialog_tech_upgrade_progress_bar);

                progressBar = new ProgressBar(
                        progressBarHolder,
                        progress,
                        tech.upgradeTimeTotal,
                        timeLeft,
                        event.getPayload(),
                        new TechUpgradedCallback());

                progressBar.start();

                // The notification is scheduled for the corrected remaining time, not the stored
                // one.
                ctx().emit(new TechView.ScheduleTechnologyNotification(tech, timeLeft));

                return true;
            }
        }

        return false;
    }

    void showUpgradeButton() {

        if (progressBar == null) {

            Technology tech = event.getPayload();

            // At level 6, the cap, the button is hidden. Below it, the button appears only if a
            // next-level template exists.
            if (tech.level < 6) {
                getTechnologyTemplate(tech.type, tech.level + 1)
                        .subscribe(new SimpleSubscriber<TechnologyTemplate>() {
                            @Override
                            public void onNext(TechnologyTemplate template) {

                                if (template != null) {
                                    upgrade.show(false);
                                    enableUpgradeButton();
                                }
                            }
                        });

            } else {
                // max level upgrade
                upgrade.hide();
            }
        }
    }

    void enableUpgradeButton() {

        if (upgrade != null) {

            Observable.zip(
                    getTechLab(),

                    getTechnologies(),

                    new Func2<Building, List<Technology>, Boolean>() {
                        @Override
                        public Boolean call(Building building, List<Technology> techs) {

                            // number of parallel research slots depends on the tech lab level
                            int slots = (building.level < 12) ? 3 : 4;
                            if (building.level < 7) slots = 2;
                            if (building.level < 3) slots = 1;

                            int busyCount = 0;

                            for (Technology tech : techs) {
                                if (tech.upgradeTimeLeft > 0) busyCount++;
                            }

                            // Busy when the running count reaches the slot count, e.g. 2 running
                            // with 2 slots.
                            busy = busyCount >= slots;

                            return busy;
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Boolean busy) {

                            // When busy, the result is false at once, without fetching the
                            // template or the resources.
                            if (busy) {
                                return Observable.just(false);

                            } else {
                                final Technology t = event.getPayload();

                                return getTechnologyTemplate(t.type, t.level + 1)
                                        .flatMap(new Func1<TechnologyTemplate, Observable<Boolean>>() {
                                            @Override
                                            public Observable<Boolean> call(final TechnologyTemplate template) {
                                                if (template != null) {
                                                    return Observable.zip(
                                                            getResource(0),
                                                            getResource(1),
                                                            getResource(2),
                                                            new Func3<Resource, Resource, Resource, Boolean>() {
                                                                @Override
                                                                public Boolean call(Resource r0, Resource r1, Resource r2) {

                                                                    // Resources 0, 1 and 2 are compared with the metal,
                                                                    // oil and water costs. If any resource is missing,
                                                                    // upgrading is refused.
                                                                    if (r0 != null && r1 != null && r2 != null) {
                                                                        return ((r0.value >= template.getCostMetal())
                                                                                && (r1.value >= template.getCostOil())
                                                                                && (r2.value >= template.getCostWater()));
                                                                    }

                                                                    return false;
                                                                }
                                                            });
                                                } else {
                                                    // An empty stream produces no onNext, so the button
                                                    // keeps its current state.
                                                    return Observable.empty();
                                                }
                                            }
                                        });
                            }
                        }
                    })
                    .observeOn(Gos.main)
                    .subscribe(new SimpleSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean allowed) {
                            if (allowed) {
                                upgrade.enable();
                            } else {
                                upgrade.disable();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {

                            super.onError(error);

                            // A failed check always leaves the button disabled.
                            upgrade.disable();
                        }
                    });
        }
    }

    Observable<Resource> getResource(Integer resourceType) {
        return Gos.sf()
                .colonyService()
                .getResource(resourceType)
                .observeOn(Gos.main);
    }

    /**
     * toList folds all technologies into one emission, so zip pairs exactly one list with the
     * single building.
     */
    Observable<List<Technology>> getTechnologies() {
        return Gos.sf()
                .colonyService()
                .getTechnologies()
                .toList();
    }

    Observable<Building> getTechLab() {
        // Building 4's level is what the slot count in enableUpgradeButton is based on.
        return Gos.sf()
                .colonyService()
                .getBuilding(4);
    }

    Observable<TechnologyTemplate> getTechnologyTemplate(Integer type, Integer level) {
        return Gos.sf()
                .colonyService()
                .getTechnologyTemplate(type, level)
                .observeOn(Gos.main);
    }
}
