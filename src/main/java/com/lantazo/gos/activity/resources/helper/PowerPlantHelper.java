/*
 * Binds the power building's views from either a dialog or the activity, as the mine helpers do,
 * and adds a utilisation Bar. After the base class updates building values, updateUtilisationBar
 * runs through every building from getBuildings() and looks up each template. It sums the energy
 * of templates whose type is not 3 and takes the output of the type-3 template as capacity. On
 * completion it sets the bar width in dip on Gos.main. A tap the base class does not handle is
 * tested against the bar and, when inside it, emits an event to show the utilisation dialog.
 */
package com.lantazo.gos.activity.resources.helper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.ResourceHelper;
import com.lantazo.gos.activity.resources.dialog.PowerPlantUtilisationDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.Bar;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func1;

/**
 * Displays resources information in specified dialog.
 */
public class PowerPlantHelper extends ResourceHelper {

    /**
     * Built in initHelper from the utilisation container and its fill view; it stays null until
     * then, and onTap uses it without a check.
     */
    public Bar bar;

    public PowerPlantHelper(WeakReference<? extends BaseActivity> ctx) {
        super(ctx);
    }
    public PowerPlantHelper(WeakReference<? extends BaseActivity> ctx, WeakReference<AbstractDialog> dialog) {
        super(ctx, dialog);
    }

    /**
     * The same code the utilisation calculation treats as the capacity source when it appears as a
     * template type.
     */
    @Override
    protected Integer getResourceType() { return 3; }

    @Override
    public void initHelper() {
        if (dialog() != null) {
            //noinspection WrongConstant
            upgrade = new ImageButton(
                (ImageView) UI.find(dialog(), R.id.dialog_resources_power_button_upgrade_img),
                (TextView) UI.find(dialog(), R.id.dialog_resources_power_button_upgrade_txt),
                "#a0f619", "#7e7e7e",
                new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled }
            );

            body = new SelectableView(UI.find(dialog(), R.id.dialog_resources_power_body));
            // Unlike the mine helpers, also wraps the utilisation views in a Bar used for tap
            // hit-testing.
            bar = new Bar(UI.find(dialog(), R.id.dialog_resources_power_utilisation), UI.find(dialog(), R.id.dialog_resources_power_utilisation_bar));
        } else {
            //noinspection WrongConstant
            upgrade = new ImageButton(
                (ImageView) UI.find(ctx(), R.id.resources_power_button_upgrade_img),
                (TextView) UI.find(ctx(), R.id.resources_power_button_upgrade_txt),
                "#a0f619", "#7e7e7e",
                new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled }
            );

            body = new SelectableView(UI.find(ctx(), R.id.resources_power_body));
            bar = new Bar(UI.find(ctx(), R.id.resources_power_utilisation), UI.find(ctx(), R.id.resources_power_utilisation_bar));
        }

        upgrade.disable();
    }

    @Override
    public Integer[] getElementIds() {
        // Seven ids in matching order in both arrays; output and utilisation take the place of the
        // raw value, production and energy rows the mine helpers list.
        if (dialog() != null) {
            return new Integer[] {
                R.id.dialog_resources_power_name_label,
                R.id.dialog_resources_power_level_value,
                R.id.dialog_resources_power_level_prefix,
                R.id.dialog_resources_power_output_value,
                R.id.dialog_resources_power_button_upgrade_txt,
                R.id.dialog_resources_power_upgrade_progress_label,
                R.id.dialog_resources_power_utilisation_label
            };
        } else {
            return new Integer[] {
                R.id.resources_power_name_label,
                R.id.resources_power_level_value,
                R.id.resources_power_level_prefix,
                R.id.resources_power_output_value,
                R.id.resources_power_button_upgrade_txt,
                R.id.resources_power_upgrade_progress_label,
                R.id.resources_power_utilisation_label
            };
        }
    }

    /**
     * Empty override: resource update events reach this helper but change nothing here, and the
     * base class handler is not called.
     */
    @Override
    public void onEventMainThread(ColonyService.ResourceUpdate e) {
    }

    @Override
    public boolean onTap(MotionEvent event) {
        // Base tap handling comes first; only taps it declines are checked against the bar.
        if (!super.onTap(event)) {
            // The bar is measured with false before hit-testing only when the weak dialog
            // reference is empty; in the dialog layout it is tested without re-measuring.
            if (dialog.get() == null) bar.measure(false);
            if (bar.isSelected(event)) {
                // Showing the dialog is left to whoever handles this event; returning true marks
                // the tap as consumed.
                ctx().emit(new PowerPlantUtilisationDialog.ShowPowerPlantUtilisation());
                return true;
            }
            return false;
        }

        return true;
    }

    @Override
    protected void updateBuildingValues() {
        // Base values are refreshed first, then the bar is recomputed from a new pass over all
        // buildings.
        super.updateBuildingValues();
        updateUtilisationBar();
    }

    public void updateUtilisationBar() {
        // Each building is mapped to its template by type and level; templates are observed on
        // Gos.main, so the view writes in onCompleted run there.
        getBuildings()
            .flatMap(new Func1<Building, Observable<BuildingTemplate>>() {
                @Override
                public Observable<BuildingTemplate> call(Building building) { return getTemplate(building.type, building.level); }
            })
            .observeOn(Gos.main)
            .subscribe(new SimpleSubscriber<BuildingTemplate>() {
                // The sums live in a new subscriber, so each call to updateUtilisationBar starts
                // from zero.
                int total = 0;
                int capacity = 0;

                @Override
                public void onNext(BuildingTemplate template) {
                    // A building whose template comes back null adds nothing to either value.
                    if (template == null) return;

                    if (template.type.intValue() != 3) {
                        total += template.getEnergy();
                    } else {
                        // Assigned, not added: with several type-3 templates, the last one seen
                        // sets the capacity.
                        capacity = template.getOutput();
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    // If capacity is zero the bar keeps its previous width, which also
                    // avoids dividing by zero.
                    if (capacity == 0) return;

                    // The float cast keeps the fraction, since integer division would give 0 for
                    // any total below capacity. Example: total 30 and capacity 40 give 0.75 and a
                    // width of 60 dip; a total of 50 gives 1.25, clamped to 1, which is 80 dip.
                    float div = (float) total / capacity;
                    if (div > 1) div = 1;
                    // The width rule is the same in both layouts; only the resized view and the
                    // context passed to UI.widthDip change.
                    if (dialog() != null) {
                        // TODO how does this 80 im width of bar come?
                        View p = dialog().findViewById(R.id.dialog_resources_power_utilisation_bar);
                        UI.widthDip(dialog(), p, (int) (div * 80));
                    } else {
                        View p = ctx().findViewById(R.id.resources_power_utilisation_bar);
                        UI.widthDip(ctx(), p, (int) (div * 80));
                    }
                }
            });
    }

    @Override
    protected int getLevelValueId() {
        return (dialog() != null) ? R.id.dialog_resources_power_level_value : R.id.resources_power_level_value;
    }

    @Override
    protected int getProductionValueId() {
        // Production maps to the output value view here, the slot the mine helpers fill with their
        // production value.
        return (dialog() != null) ? R.id.dialog_resources_power_output_value : R.id.resources_power_output_value;
    }

    @Override
    protected int getProgressId() {
        return (dialog() != null) ? R.id.dialog_resources_power_upgrade_progress : R.id.resources_power_upgrade_progress;
    }

    @Override
    protected int getProgressBarId() {
        return (dialog() != null) ? R.id.dialog_resources_power_upgrade_progress_bar : R.id.resources_power_upgrade_progress_bar;
    }
}
