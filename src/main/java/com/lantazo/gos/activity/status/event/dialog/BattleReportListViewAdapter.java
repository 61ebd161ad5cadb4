/*
 * Renders battle report entries as list rows, reusing a recycled row view when one is given and
 * inflating the row layout otherwise. Each row is coloured green or red by comparing the side flag
 * set by the report dialogs with the entry's own side. Frame values are shown as remaining
 * percent, coloured by damage band through damageColor.
 */
package com.lantazo.gos.activity.status.event.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.BattleReportEntry;

import java.lang.ref.WeakReference;
import java.util.List;

public class BattleReportListViewAdapter extends ArrayAdapter<BattleReportEntry> {
	
	/**
	 * True when the home colony is the report's source; it is read on every row fill, so it has to
	 * be set before rows are drawn or the adapter is notified.
	 */
	boolean	attacker = false;
	
	final int	rowLayoutId;
	
	public BattleReportListViewAdapter(WeakReference<? extends BaseActivity> activity, int mainRowId, List<BattleReportEntry> objects ) {
		super( activity.get(), mainRowId, objects );
		this.rowLayoutId = mainRowId;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		BattleReportEntry entry = getItem( position );
		
		if( convertView == null ) {
			convertView = UI.inflate( getContext(), rowLayoutId );
		}
		
		fillView( convertView, entry );
		
		return convertView;
	}
	
	/**
	 * The critical marker is hidden first because rows are recycled; it is shown again only for a
	 * critical entry.
	 */
	void fillView( View root, BattleReportEntry entry ) {
		UI.typeface( root, "neo",
				R.id.report_damage,
				R.id.report_left_name, R.id.report_left_frame,
				R.id.report_right_name, R.id.report_right_frame,
				R.id.report_accuracy_label, R.id.report_accuracy_value,
				R.id.report_critical,
				R.id.report_damage_label, R.id.report_damage_value,
				R.id.report_absorbed_label, R.id.report_absorbed_value,
				R.id.report_penetrated_label, R.id.report_penetrated_value );
		
		UI.gone( root, R.id.report_critical );
		
		// Green when the entry's side matches the side flag and red otherwise; for example a false
		// flag and a false entry side gives green.
		if( ( attacker && entry.attacker ) ||
				( !attacker && ( !entry.attacker ) ) ) {
			UI.bg( root, R.id.report_damage, R.color.green2 );
			// arrow color
			UI.textColor( root, R.id.report_arrow, R.color.dmg_green );
			
			if( entry.criticalDamage ) {
				UI.show( root, R.id.report_critical );
				UI.bg( root, R.id.report_critical, R.color.darkgreen );
			}
			
		} else {
			UI.bg( root, R.id.report_damage, R.color.red2 );
			// arrow color
			UI.textColor( root, R.id.report_arrow, R.color.dmg_red );
			
			if( entry.criticalDamage ) {
				UI.show( root, R.id.report_critical );
				UI.bg( root, R.id.report_critical, R.color.darkred );
			}
		}
		
		UI.text( root, R.id.report_damage, String.valueOf( (int) entry.applied ) );
		
		UI.text( root, R.id.report_left_name, entry.leftType );
		UI.text( root, R.id.report_right_name, entry.rightType );
		
		// A frame value is a damage fraction shown as remaining percent: 0.25 becomes 100 - 25 =
		// 75% in yellow, since 0.25 lies in the 0.12 to 0.35 band.
		UI.text( root, R.id.report_left_frame, String.valueOf( 100 - ( (int) ( entry.leftFrame * 100.0 ) ) + "%" ), damageColor( entry.leftFrame ) );
		UI.text( root, R.id.report_right_frame, String.valueOf( 100 - ( (int) ( entry.rightFrame * 100.0 ) ) + "%" ), damageColor( entry.rightFrame ) );
		
		UI.text( root, R.id.report_accuracy_value, String.valueOf( entry.accuracy ) );
		UI.text( root, R.id.report_damage_value, (int) entry.damage + "/" + (int) entry.nominal );
		UI.text( root, R.id.report_absorbed_value, String.valueOf( (int) entry.absorbed ) );
		UI.text( root, R.id.report_penetrated_value, (int) entry.applied + "/" + (int) entry.penetrated );
	}
	
	void setAttacker( boolean isAttacker ) { attacker = isAttacker; }
	
	/**
	 * Thresholds are checked from the highest down: 0.7 and above is red, from 0.35 orange, from
	 * 0.12 yellow, and anything lower, negatives included, green.
	 */
	int damageColor( double damage ) {
		if( damage >= 0.7 ) return R.color.dmg_red;
		if( damage >= 0.35 ) return R.color.dmg_orange;
		if( damage >= 0.12 ) return R.color.dmg_yellow;
		
		return R.color.green;
	}
	
}
