/*
 * Shows how much of the power plant's energy output other buildings consume. On show, it streams
 * every building except type 5 and looks up each one's template at its current level. On the main
 * thread it adds up the energy demand of types 0, 1, 2 and 4, while type 3 supplies the output. On
 * completion it writes the total percentage, red above 100 and green otherwise. It also sets each
 * consumer's bar mark to that consumer's share of the output. The bars are created in onCreate, so
 * show relies on onCreate having run first.
 */
package com.lantazo.gos.activity.resources.dialog;

import android.os.Bundle;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.Bar;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class PowerPlantUtilisationDialog extends EventAwareDialog<PowerPlantUtilisationDialog.ShowPowerPlantUtilisation> {
    /**
     * One bar per consumer type: metal 0, oil 1, water 2, lab 4. Type 3, the plant, has no bar.
     */
    Bar metalBar;
    Bar oilBar;
    Bar waterBar;
    Bar labBar;

    public PowerPlantUtilisationDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_resources_utilisation_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UI.typeface(this, "neo",
                R.id.utilisation_dialog_metal_label,
                R.id.utilisation_dialog_oil_label,
                R.id.utilisation_dialog_water_label,
                R.id.utilisation_dialog_lab_label,
                R.id.utilisation_dialog_total_label,
                R.id.utilisation_dialog_total_percent);

        metalBar = new Bar(UI.find(this, R.id.utilisation_dialog_metal), UI.find(this, R.id.utilisation_dialog_metal_bar));
        oilBar = new Bar(UI.find(this, R.id.utilisation_dialog_oil), UI.find(this, R.id.utilisation_dialog_oil_bar));
        waterBar = new Bar(UI.find(this, R.id.utilisation_dialog_water), UI.find(this, R.id.utilisation_dialog_water_bar));
        labBar = new Bar(UI.find(this, R.id.utilisation_dialog_lab), UI.find(this, R.id.utilisation_dialog_lab_bar));
    }

    @Override
    protected void reset() {
        super.reset();
    }

    @Override
    public void show() {
        super.show();

        Gos.sf()
        .colonyService()
        .getBuildings()
        .filter(new Func1<Building, Boolean>() {
            @Override
            public Boolean call(Building building) {
                return building.type != 5;
            }
        })
        .flatMap(new Func1<Building, Observable<BuildingTemplate>>() {
            @Override public Observable<BuildingTemplate> call(Building building) {
                return Gos.sf().colonyService().getBuildingTemplate(building.type, building.level);
            }
        })
        .observeOn(Gos.main)
        .subscribe(new SimpleSubscriber<BuildingTemplate>() {
            // A new subscriber is created on each show, so these totals start at zero every time
            // the dialog opens.
            float output = 0.0f;
            float utilisation = 0.0f;
            Map<Integer, Float> templates = new HashMap<>();

            @Override public void onNext(BuildingTemplate buildingTemplate) {
                // For type 3, output is overwritten rather than summed, so the last plant template
                // wins. For consumers, utilisation sums every template, while the map keeps only
                // the latest energy per type.
                switch(buildingTemplate.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        utilisation += buildingTemplate.energy;
                        templates.put(buildingTemplate.type, (float) buildingTemplate.energy);
                        break;
                    case 3:
                        output = (float) buildingTemplate.output;
                        break;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                // The output > 0 guard avoids dividing by zero. With no plant, or zero output, the
                // percent text and the bars keep their previous values. For example, demand of
                // 60+30+20+10 = 120 against an output of 100 gives p = 120, shown as red "120 %".
                // The int cast truncates, so 99.9 becomes 99.
                if(output > 0.0f) {
                    int p = (int) (utilisation / output * 100.0f);
                    int c = p > 100 ? R.color.red : R.color.green;
                    String str = p + " %";
                    UI.text(PowerPlantUtilisationDialog.this, R.id.utilisation_dialog_total_percent, str, c);
                }

                if(output > 0.0f) {
                    if (templates.containsKey(0)) {
                        // The mark is a fraction of total output, so 30 energy against 100 output
                        // gives 0.3. It can exceed 1 if a single consumer needs more than the
                        // plant produces.
                        metalBar.setMark(templates.get(0) / output);
                    }

                    if (templates.containsKey(1)) {
                        oilBar.setMark(templates.get(1) / output);
                    }

                    if (templates.containsKey(2)) {
                        waterBar.setMark(templates.get(2) / output);
                    }

                    if (templates.containsKey(4)) {
                        labBar.setMark(templates.get(4) / output);
                    }
                }
            }
        });
    }

    public static class ShowPowerPlantUtilisation extends Event {

    }

    public void onEventMainThread(ShowPowerPlantUtilisation e) {
        show();
    }
}
