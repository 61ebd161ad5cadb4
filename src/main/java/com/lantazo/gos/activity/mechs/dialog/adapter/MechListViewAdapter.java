/*
 * Lists the player's mechs in the attach dialog, showing each mech's level, model name, armor and
 * summed weapon damage, plus its mech and matrix images chosen by blueprint type. Selecting a row
 * enables the dialog's proceed and recycle buttons.
 */
package com.lantazo.gos.activity.mechs.dialog.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.MechAttachDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.rx.MutableDouble;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.view.DialogAwareArrayAdapter;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;
import com.lantazo.gos.logic.service.game.MechService;

import java.util.List;

public class MechListViewAdapter extends DialogAwareArrayAdapter<Mech, MechAttachDialog> {

    public MechListViewAdapter(MechAttachDialog dialog, BaseActivity activity, int resource, List<Mech> objects) {
        super(Ref.weak(dialog), Ref.weak(activity), resource, objects);
    }

    @Override
    protected View fillView(View item, Mech object) {
        UI.typeface(item, "neo",
                R.id.mech_attach_dialog_model,
                R.id.mech_attach_dialog_level_value,
                R.id.mech_attach_dialog_damage_label,
                R.id.mech_attach_dialog_damage_value,
                R.id.mech_attach_dialog_armor_label,
                R.id.mech_attach_dialog_armor_value);

        UI.text(item, R.id.mech_attach_dialog_level_value, String.valueOf(object.level));
        UI.text(item, R.id.mech_attach_dialog_model, object.blueprint.name);
        UI.text(item, R.id.mech_attach_dialog_armor_value, String.valueOf(object.blueprint.armor));
        updateDamage(item, object);

        Gos.sf().assetService().displayAsset("mech" +  object.blueprint.type + ".png", (ImageView) UI.find(item, R.id.mech_attach_dialog_icon));
        Gos.sf().assetService().displayAsset("matrix" +  object.blueprint.type + ".png", (ImageView) UI.find(item, R.id.mech_attach_dialog_matrix));

        return item;
    }

    /**
     * Computes the damage figure synchronously: toBlocking makes each weapon lookup finish before
     * the loop moves on, so the total is complete when it is written. A weapon id of 0 or less
     * means an empty slot. Pairs of slots share a template group through i / 2, so slots 0 and 1
     * use group 0 and slot 6 uses group 3.
     */
    void updateDamage(final View parent, final Mech mech) {
        final MutableDouble damage = new MutableDouble(0);
        final MechService service = Gos.sf().mechService();

        // sums weapon damage over the 7 weapon slots, scaled by the blueprint bonus
        for (int i = 0; i < 7; ++i) {
            final int idx = mech.getWeapon(i);
            if (idx > 0) {
                service.getWeaponTemplate(i / 2, idx).toBlocking().subscribe(new SimpleSubscriber<WeaponTemplate>() {
                    @Override
                    public void onNext(WeaponTemplate weaponTemplate) {
                        if (weaponTemplate != null) {
                            // Each weapon's damage is scaled by the blueprint bonus, so 10 damage
                            // with a 0.5 bonus adds 15; a null template adds nothing.
                            damage.add(weaponTemplate.damage * (1 + mech.blueprint.damage));
                        }
                    }
                });
            }
        }

        // The total is truncated to a whole number for display.
        UI.text(parent, R.id.mech_attach_dialog_damage_value, String.valueOf((int) damage.get()));
    }

    public static class MechListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            final MechListViewAdapter adapter = (MechListViewAdapter) parent.getAdapter();
            final MechAttachDialog dialog = adapter.dialog();
            // Proceed and recycle are enabled before the selection is recorded and redrawn, and
            // nothing in this listener disables them again.
            dialog.proceed.enable();
            dialog.recycle.enable();
            adapter.select(position);
            adapter.notifyDataSetChanged();
        }
    }
}
