/*
 * Lists the colony's mech blueprints for the build dialog and decides whether the selected
 * blueprint can be built. Each row shows the blueprint's name, armor, damage bonus and completion,
 * styled red below 100 percent and green otherwise, plus its mech and matrix images. Clicking a
 * row selects it and then checks the colony's resources asynchronously. The build button starts
 * enabled only for a fully complete blueprint, and any metal, oil or water shortfall disables it
 * and highlights that resource's panel.
 */
package com.lantazo.gos.activity.mechs.dialog.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.MechBuildDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.view.DialogAwareArrayAdapter;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.mech.ColonyBlueprint;

import java.util.List;

public class BlueprintListViewAdapter extends DialogAwareArrayAdapter<ColonyBlueprint, MechBuildDialog> {

    public BlueprintListViewAdapter(MechBuildDialog dialog, BaseActivity activity, int resource, List<ColonyBlueprint> objects) {
        super(Ref.weak(dialog), Ref.weak(activity), resource, objects);
    }

    @Override
    protected View fillView(View item, ColonyBlueprint object) {
        UI.typeface(
                item,
                "neo",
                R.id.mech_build_dialog_name,
                R.id.mech_build_dialog_damage_label,
                R.id.mech_build_dialog_damage_value,
                R.id.mech_build_dialog_armor_label,
                R.id.mech_build_dialog_armor_value,
                R.id.mech_build_dialog_complete,
                R.id.mech_build_dialog_percent);

        UI.text(item, R.id.mech_build_dialog_name, object.blueprint.name);
        UI.text(item, R.id.mech_build_dialog_armor_value, String.valueOf(object.blueprint.armor));
        // The damage bonus is a fraction shown as a whole percentage: 0.25 shows +25%. The int
        // cast truncates rather than rounds.
        UI.text(item, R.id.mech_build_dialog_damage_value,"+" + (int) (object.blueprint.damage * 100) + "%");
        UI.text(item, R.id.mech_build_dialog_percent, object.complete + "%");

        // Completion is a percentage, and any value under 100 marks the row incomplete with red
        // styling.
        if (object.complete < 100) {
            UI.bg(item, R.id.mech_build_dialog_complete, R.color.darkred);
            UI.text(item, R.id.mech_build_dialog_complete, "incomplete");
            UI.bg(item, R.id.mech_build_dialog_percent, R.drawable.bg_red);
        } else {
            UI.bg(item, R.id.mech_build_dialog_complete, R.color.darkgreen);
            UI.text(item, R.id.mech_build_dialog_complete, "complete");
            UI.bg(item, R.id.mech_build_dialog_percent, R.drawable.bg_green);
        }

        // Images are looked up by blueprint type, so type 3 loads mech3.png and matrix3.png.
        Gos.sf().assetService().displayAsset("mech" +  object.type + ".png", (ImageView) UI.find(item, R.id.mech_build_dialog_icon));
        Gos.sf().assetService().displayAsset("matrix" +  object.type + ".png", (ImageView) UI.find(item, R.id.mech_build_dialog_matrix));

        return item;
    }

    public static class BlueprintListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // The adapter is taken from the list view, so this listener works only on a list
            // backed by BlueprintListViewAdapter.
            final BlueprintListViewAdapter adapter = (BlueprintListViewAdapter) parent.getAdapter();
            final MechBuildDialog dialog = adapter.dialog();
            adapter.select(position);
            adapter.notifyDataSetChanged();
            final ColonyBlueprint blueprint = adapter.getSelected();
            adapter.ctx();

            // Each click starts its own subscription. Because rows are compared by identity with
            // the captured blueprint, overlapping clicks cannot update the panels for each other's
            // selection.
            Gos.sf().colonyService().getResources().observeOn(Gos.main).subscribe(new SimpleSubscriber<Resource>() {
                
                // Makes the per-click reset run once, on the first reply that still matches the
                // selection, before any shortfall is applied.
                volatile boolean uiUpdated = false;

                @Override
                public void onNext(Resource resource) {
                    // A reply for a row tapped before the current one is ignored.
                    if (adapter.getSelected() != blueprint) {
                        return;
                    }
                    if (!uiUpdated) {
                        UI.bg(dialog, R.id.mech_build_dialog_metal_container, R.drawable.bg3);
                        UI.bg(dialog, R.id.mech_build_dialog_oil_container, R.drawable.bg3);
                        UI.bg(dialog, R.id.mech_build_dialog_water_container, R.drawable.bg3);

                        // Build starts enabled only for a blueprint that is exactly 100 percent
                        // complete; the resource cases below can disable it but never enable it
                        // again.
                        if (blueprint.complete == 100) {
                            dialog.build.enable();
                        } else {
                            dialog.build.disable();
                        }

                        uiUpdated = true;
                    }

                    // resource types: 0 metal, 1 oil, 2 water
                    switch (resource.type) {
                        case 0:
                            UI.text(dialog, R.id.mech_build_dialog_metal_value, String.valueOf(blueprint.blueprint.costMetal));
    
                            // A shortfall highlights the metal panel and disables build; oil and
                            // water follow the same rule.
                            if (resource.value < blueprint.blueprint.costMetal) {
                                UI.bg(dialog, R.id.mech_build_dialog_metal_container, R.drawable.bg3_2);
                                dialog.build.disable();
                            }
                            break;
    
                        case 1:
                            UI.text(dialog, R.id.mech_build_dialog_oil_value, String.valueOf(blueprint.blueprint.costOil));
    
                            if (resource.value < blueprint.blueprint.costOil) {
                                UI.bg(dialog, R.id.mech_build_dialog_oil_container, R.drawable.bg3_2);
                                dialog.build.disable();
                            }
                            break;
    
                        case 2:
                            UI.text(dialog, R.id.mech_build_dialog_water_value, String.valueOf(blueprint.blueprint.costWater));
    
                            if (resource.value < blueprint.blueprint.costWater) {
                                UI.bg(dialog, R.id.mech_build_dialog_water_container, R.drawable.bg3_2);
                                dialog.build.disable();
                            }
                            break;
                    }
                }
            });
        }
    }
}
