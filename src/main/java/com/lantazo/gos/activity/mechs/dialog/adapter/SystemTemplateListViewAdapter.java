/*
 * Renders rows of a mech-system picker list whose items are either bare SystemTemplate blueprints
 * or ColonySystemTemplate entries that wrap a template. fillView picks a path by runtime type. The
 * colony path reuses the blueprint rendering and then relabels the badge. When the owning dialog
 * has a current template, each row shows the signed critical-hit and accuracy differences against
 * it. The nested click listener gives the base class the underlying template and tells it whether
 * the clicked entry is a colony entry.
 */
package com.lantazo.gos.activity.mechs.dialog.adapter;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.MechSystemDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.mech.ColonySystemTemplate;
import com.lantazo.gos.game.domain.mech.SystemTemplate;

import java.util.List;

public class SystemTemplateListViewAdapter extends AbstractTemplateListAdapter<SystemTemplate, ColonySystemTemplate, MechSystemDialog> {

	public SystemTemplateListViewAdapter(MechSystemDialog dialog, BaseActivity activity, int id, List<Object> objects) {
		super(dialog, activity, id, objects);
	}

	@Override
	protected View fillView(View row, Object data) {
		// Anything that is not a SystemTemplate is cast to ColonySystemTemplate, so the list must
		// hold only these two kinds.
		if (data instanceof SystemTemplate)
			return fillFromTemplate(row, (SystemTemplate) data);
		else
			return fillFromInstance(row, (ColonySystemTemplate) data);
	}
	
	@Override
	View fillFromTemplate(View row, SystemTemplate data) {
		UI.typeface(row, "neo", 
				R.id.mech_systems_dialog_name, 
				R.id.mech_systems_dialog_blueprint,
				R.id.mech_systems_dialog_accuracy,
				R.id.mech_systems_dialog_accuracy_diff,
				R.id.mech_systems_dialog_accuracy_label,
				R.id.mech_systems_dialog_critical,
				R.id.mech_systems_dialog_critical_diff,
				R.id.mech_systems_dialog_critical_label);
		UI.text(row, R.id.mech_systems_dialog_name, data.name);
		UI.text(row, R.id.mech_systems_dialog_critical, data.criticalHit + "%");
		UI.text(row, R.id.mech_systems_dialog_accuracy, data.accuracy + "%");
		// Differences are written only when the dialog has a template to compare against;
		// otherwise this method leaves the diff views untouched.
		if (dialog().currentTemplate!=null) {
			int criticalDiff = data.criticalHit - dialog().currentTemplate.criticalHit;
			// Zero prints as "+0%" and shows red, because only a positive diff is green; e.g. 15
			// against 10 gives "+5%" green, and 8 against 10 gives "-2%" red, the minus coming
			// from the number itself.
			UI.text(row, R.id.mech_systems_dialog_critical_diff, (criticalDiff>=0 ? "+" : "")+criticalDiff+"%", criticalDiff>0 ? R.color.green : R.color.red);
			
			int accuracyDiff = data.accuracy - dialog().currentTemplate.accuracy;
			UI.text(row, R.id.mech_systems_dialog_accuracy_diff, (accuracyDiff>=0 ? "+" : "")+accuracyDiff+"%", accuracyDiff>0 ? R.color.green : R.color.red);
		}
		UI.bg(row, R.id.mech_systems_dialog_blueprint, R.color.darkmagenta);
		UI.text(row, R.id.mech_systems_dialog_blueprint, R.string.mechs_blueprint);
		return row;
	}
	
	@Override
	View fillFromInstance(View row, ColonySystemTemplate data) {
		// This must run first: the template fill sets a magenta blueprint badge, which the next
		// two lines then overwrite.
		fillFromTemplate(row, data.template);
		UI.bg(row, R.id.mech_systems_dialog_blueprint, R.color.darkgreen);
		UI.text(row, R.id.mech_systems_dialog_blueprint, R.string.mechs_available);
		return row;
	}
	
	public static class SystemListOnItemClickListener extends AbstractTemplateListAdapter.AbstractTemplateListItemClickListener<SystemTemplate> {

		@Override
		SystemTemplate getTemplate(Object data) {
			// Unwraps a colony entry so the base listener gets the blueprint for either kind of
			// row.
			return data instanceof SystemTemplate ? (SystemTemplate) data : ((ColonySystemTemplate)data).template;
		}

		@Override
		boolean isTemplateInstance(Object data) {
			return data instanceof ColonySystemTemplate;
		}
	}

}
