/*
 * Displays an arena battle report: show either fetches a report by id from the colony service or
 * wraps a report already in hand, and displayReport fills the damage, outcome and resource summary
 * on the main thread. The entry list is then filled from the report itself when it has entries;
 * otherwise loadReportDetails streams them one at a time into the shared adapter. reset empties
 * that adapter and clears its side flag, so one dialog instance can be reused for another report.
 */
package com.lantazo.gos.activity.status.event.dialog;

import android.app.Dialog;
import android.widget.ListView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.ColonyAwareDialog;
import com.lantazo.gos.game.domain.BattleReport;
import com.lantazo.gos.game.domain.BattleReportEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

/**
 * Dialog which presents a report of combat drawn in the arena.
 *
 */
public class ArenaReportDialog extends ColonyAwareDialog {
	
	protected ListView					entriesList;
	/**
	 * Created empty in the constructor and filled by displayReport or loadReportDetails; reset
	 * clears it between reports.
	 */
	protected BattleReportListViewAdapter	entriesListAdapter;
	
	public ArenaReportDialog(WeakReference<? extends BaseActivity> c ) {
		this( c, R.style.dialog, R.layout.main_status_events_arena_dialog );
	}
	
	/**
	 * Protected so a subclass can supply its own theme and layout, which must hold the ids used
	 * here and in init; init runs at the end of this constructor, so a subclass override of init
	 * runs before that subclass's own constructor body.
	 */
	protected ArenaReportDialog(WeakReference<? extends BaseActivity> c, int theme, int layout ) {
		super( c, theme, layout );
		
		entriesList = (ListView) UI.find( this, R.id.report_entries );
		
		entriesListAdapter = new BattleReportListViewAdapter( c, R.layout.main_status_events_report_row, new ArrayList<BattleReportEntry>() );
		
		entriesList.setAdapter( entriesListAdapter );
		
		init();
	}
	
	protected void init() {
		UI.typeface( this, "neo",
				R.id.report_summary_metal_label, R.id.report_summary_metal_value,
				R.id.report_summary_oil_label, R.id.report_summary_oil_value,
				R.id.report_summary_water_label, R.id.report_summary_water_value,
				R.id.report_summary_dmgdealt_label, R.id.report_summary_dmgdealt_value,
				R.id.report_summary_dmgtaken_label, R.id.report_summary_dmgtaken_value,
				R.id.report_outcome_container );
	}
	
	/**
	 * Clears the previous entries and the side flag so a reused dialog does not mix rows or row
	 * colours from an earlier report.
	 */
	@Override
	public void reset() {
		super.reset();
		
		entriesListAdapter.clear();
		entriesListAdapter.setAttacker( false );
	}
	
	/**
	 * Show the report specified.
	 *
	 * @param reportId the Id of the {@link BattleReport} to show
	 */
	public void show( final UUID reportId ) {
		// only show if not already visible
		if( !this.isShowing() ) {
			super.show();
			
			displayReport( Gos.sf().colonyService().getBattleReport( reportId ) );
		}
	}
	
	/**
	 * Show the battle report specified.
	 *
	 * @param report the {@link BattleReport} to show
	 */
	public void show( final BattleReport report ) {
		// only show if not already visible
		if( !this.isShowing() ) {
			super.show();
			
			displayReport( Observable.just( report ) );
		}
	}
	
	/**
	 * Shared by both show overloads; the source observable may emit on another thread, so all view
	 * work waits until observeOn has moved to the main thread.
	 */
	protected void displayReport( Observable<BattleReport> rx ) {
		rx.map( new Func1<BattleReport, BattleReport>() {
					@Override
					public BattleReport call( BattleReport report ) {
						// set to represent attacker?
						if( ArenaReportDialog.this.home.id.equals( report.source ) ) {
							// The flag is only ever set to true here, and false comes from reset,
							// so rows are coloured from the home colony's side when it is the
							// report's source.
							entriesListAdapter.setAttacker( true );
						}
						
						return report;
					}
				} )
				// move to the UI thread
				.observeOn( Gos.main )
				.subscribe( new SimpleSubscriber<BattleReport>() {
					@Override
					public void onNext( BattleReport report ) {
						Dialog dialog = ArenaReportDialog.this;
						
						// When the home colony is the source, the report figures are shown as they
						// are; otherwise dealt and taken are swapped so the green value reads from
						// the home colony's view.
						if( ArenaReportDialog.this.home.id.equals( report.source ) ) {
							UI.text( dialog, R.id.report_summary_dmgdealt_value, String.valueOf( report.damageDealt ), R.color.green );
							UI.text( dialog, R.id.report_summary_dmgtaken_value, String.valueOf( report.damageTaken ), R.color.red );
							
							// The source side wins only when it dealt strictly more damage than it
							// took, so a tie of 50 dealt and 50 taken shows defeat.
							if( report.damageDealt > report.damageTaken ) {
								UI.text( dialog, R.id.report_outcome_container, R.string.victory, R.color.green );
								UI.shadowColor( dialog, R.id.report_outcome_container, R.color.lightgreen );
								
								updateResources( dialog, true, report );
							} else {
								UI.text( dialog, R.id.report_outcome_container, R.string.defeat, R.color.red );
								UI.shadowColor( dialog, R.id.report_outcome_container, R.color.lightred );
								
								updateResources( dialog, false, report );
							}
							
						} else {
							UI.text( dialog, R.id.report_summary_dmgdealt_value, String.valueOf( report.damageTaken ), R.color.green );
							UI.text( dialog, R.id.report_summary_dmgtaken_value, String.valueOf( report.damageDealt ), R.color.red );
							
							// The target side wins when damageTaken is at least damageDealt, so
							// the same 50 and 50 tie shows victory here; a tie always favours the
							// target.
							if( report.damageTaken >= report.damageDealt ) {
								UI.text( dialog, R.id.report_outcome_container, R.string.victory, R.color.green );
								UI.shadowColor( dialog, R.id.report_outcome_container, R.color.lightgreen );
								
								updateResources( dialog, true, report );
							} else {
								UI.text( dialog, R.id.report_outcome_container, R.string.defeat, R.color.red );
								UI.shadowColor( dialog, R.id.report_outcome_container, R.color.lightred );
								
								updateResources( dialog, false, report );
							}
						}
						
						// Entries carried by the report are added directly; a null or empty list
						// instead triggers a separate details request by report id.
						if( report.entries != null && !report.entries.isEmpty() ) {
							for( BattleReportEntry r : report.entries ) {
								entriesListAdapter.add( r );
								entriesListAdapter.notifyDataSetChanged();
								entriesList.setSelection( 0 );
							}
						} else {
							loadReportDetails( report.id );
						}
					}
				} );
	}
	
	/**
	 * The sign comes from the outcome, not from the value, and each amount is shown by magnitude:
	 * metal -120 on a victory shows "+ " followed by the formatted 120 in green.
	 */
	void updateResources( Dialog dialog, boolean victory, BattleReport report ) {
		String direction;
		int color;
		int pool;
		
		if( victory ) {
			direction = "+ ";
			color = R.color.green;
		} else {
			direction = "- ";
			color = R.color.red;
		}
		
		pool = ( report.metal >= 0 ? report.metal : -report.metal );
		String valueMetal = direction + UI.formatRaw( pool );
		pool = ( report.oil >= 0 ? report.oil : -report.oil );
		String valueOil = direction + UI.formatRaw( pool );
		pool = ( report.water >= 0 ? report.water : -report.water );
		String valueWater = direction + UI.formatRaw( pool );
		
		UI.text( dialog, R.id.report_summary_metal_value, valueMetal, color );
		UI.text( dialog, R.id.report_summary_oil_value, valueOil, color );
		UI.text( dialog, R.id.report_summary_water_value, valueWater, color );
	}
	
	/**
	 * Streams detail entries by report id, appending each on the main thread and scrolling the
	 * list back to the top after every entry.
	 */
	void loadReportDetails( UUID reportId ) {
		Gos.sf()
				.colonyService()
				.getBattleReportDetails( reportId )
				.observeOn( Gos.main )
				.subscribe( new SimpleSubscriber<BattleReportEntry>() {
					@Override
					public void onNext( BattleReportEntry entry ) {
						// append into list
						entriesListAdapter.add( entry );
						entriesListAdapter.notifyDataSetChanged();
						entriesList.setSelection( 0 );
					}
				} );
	}
	
} // class
