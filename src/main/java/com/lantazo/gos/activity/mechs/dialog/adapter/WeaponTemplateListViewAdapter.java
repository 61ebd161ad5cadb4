/*
 * Renders rows of a mech-weapon picker list mixing bare WeaponTemplate blueprints with
 * ColonyWeaponTemplate entries that wrap one. fillView picks a path by runtime type, and the
 * colony path reuses the blueprint fill before relabelling the badge green. Rows compare damage
 * against the dialog's current template when one is set. The nested listener unwraps entries for
 * the base click handling.
 */
package com.lantazo.gos.activity.mechs.dialog.adapter;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.MechWeaponDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.mech.ColonyWeaponTemplate;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;

import java.util.List;

public class WeaponTemplateListViewAdapter extends AbstractTemplateListAdapter<WeaponTemplate, ColonyWeaponTemplate, MechWeaponDialog> {

	public WeaponTemplateListViewAdapter(MechWeaponDialog dialog, BaseActivity activity, int id, List<Object> objects) {
		super(dialog, activity, id, objects);
	}

	@Override
	protected View fillView(View row, Object data) {
		// Every non-WeaponTemplate item is cast to ColonyWeaponTemplate, so other item types would
		// fail here.
		if (data instanceof WeaponTemplate) {
			return fillFromTemplate(row, (WeaponTemplate) data);
		} else {
			return fillFromInstance(row, (ColonyWeaponTemplate) data);
		}
	}
	
	@Override
	View fillFromTemplate(View row, WeaponTemplate data) {
		UI.typeface(row, "neo", 
				R.id.mech_weapons_dialog_name, 
				R.id.mech_weapons_dialog_damage,
				R.id.mech_weapons_dialog_damage_label,
				R.id.mech_weapons_dialog_damage_diff,
				R.id.mech_weapons_dialog_blueprint);
		UI.text(row, R.id.mech_weapons_dialog_damage, String.valueOf(data.damage));
		UI.text(row, R.id.mech_weapons_dialog_name, data.name);
		if (dialog().currentTemplate!=null) {
			int damageDiff = data.damage - dialog().currentTemplate.damage;
			// Damage has no percent sign, unlike the system rows; e.g. 12 against a current 9
			// gives "+3" green, and 12 against 12 gives "+0" red.
			UI.text(row, R.id.mech_weapons_dialog_damage_diff, (damageDiff>=0 ? "+" : "")+damageDiff, damageDiff>0 ? R.color.green : R.color.red);
		}
		UI.bg(row, R.id.mech_weapons_dialog_blueprint, R.color.darkmagenta);
		UI.text(row, R.id.mech_weapons_dialog_blueprint, R.string.mechs_blueprint);
		return row;
	}
	
	@Override
	View fillFromInstance(View row, ColonyWeaponTemplate data) {
		// The badge overrides below only stick because they come after the template fill, which
		// sets the blueprint badge.
		fillFromTemplate(row, data.template);
		UI.bg(row, R.id.mech_weapons_dialog_blueprint, R.color.darkgreen);
		UI.text(row, R.id.mech_weapons_dialog_blueprint, R.string.mechs_available);
		return row;
	}
	
	public static class WeaponListOnItemClickListener extends AbstractTemplateListAdapter.AbstractTemplateListItemClickListener<WeaponTemplate> {

		@Override
		WeaponTemplate getTemplate(Object data) {
			// Returns the wrapped blueprint for colony entries, so the base listener receives a
			// WeaponTemplate for either row kind.
			return data instanceof WeaponTemplate ? (WeaponTemplate) data : ((ColonyWeaponTemplate)data).template;
		}

		@Override
		boolean isTemplateInstance(Object data) {
			// Marks colony-owned entries, as opposed to plain blueprints.
			return data instanceof ColonyWeaponTemplate;
		}
	}

}
