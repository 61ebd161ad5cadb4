/*
 * Extends the arena report with avatars for both colonies and a tappable enemy avatar. Its
 * displayReport override fills the resource and damage summary, swaps the attack and shield icons
 * by side, then always requests the detail entries and the other colony's sector data.
 * loadEnemyDetails stores that colony's info in enemyInfo, which handleScreenTouch reads to open
 * the colony info dialog; reset clears it and restores the empty avatar frame.
 */
package com.lantazo.gos.activity.status.event.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.activity.status.dialog.ColonyInfoDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.BattleReport;
import com.lantazo.gos.game.domain.ColonyInfo;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;

import java.lang.ref.WeakReference;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

/**
 * Dialog which presents a {@link BattleReport} of combat.
 *
 */
public class BattleReportDialog extends ArenaReportDialog {
	
	/**
	 * Hit area around the second avatar; its bounds are refreshed in updateButtonCoordinates.
	 */
	SelectableView	enemyAvatar;
	
	/**
	 * Written by the sector service callback and read on touch; it stays null until that response
	 * arrives, and again after reset.
	 */
	volatile ColonyInfo enemyInfo;
	
	public BattleReportDialog(WeakReference<? extends BaseActivity> c ) {
		super( c, R.style.dialog, R.layout.main_status_events_report_dialog );
	}
	
	/**
	 * Runs from the superclass constructor, so enemyAvatar exists before this class's constructor
	 * body runs; super.init applies the shared fonts first.
	 */
	@Override
	protected void init() {
		super.init();
		
		enemyAvatar = new SelectableView( UI.find( this, R.id.report_summary_avatar2 ) );
	}
	
	@Override
	public void reset() {
		super.reset();
		
		enemyInfo = null;
		
		UI.image( this, R.id.report_summary_avatar2, R.drawable.av_frame );
	}
	
	@Override
	protected void updateButtonCoordinates() {
		enemyAvatar.measure( true );
	}
	
	/**
	 * Only a press inside the enemy avatar acts: with enemy data loaded it emits an event to open
	 * the colony info dialog, otherwise it shows the data-corrupt alert, including when tapped
	 * before the enemy request has finished.
	 */
	@Override
	protected void handleScreenTouch( MotionEvent event ) {
		if( getAction( event ) == MotionEvent.ACTION_DOWN ) {
			if( enemyAvatar.isSelected( event ) ) {
				if( enemyInfo != null ) {
					ctx().emit( new ColonyInfoDialog.DisplayColonyInfo( enemyInfo ) );
				} else {
					alert( R.string.msg_data_corrupt, new DialogInterface.OnCancelListener[]{ noop_cancel_listener } );
				}
			}
		}
	}
	
	@Override
	protected void displayReport( Observable<BattleReport> rx ) {
		rx.map( new Func1<BattleReport, BattleReport>() {
					@Override
					public BattleReport call( BattleReport report ) {
						// set to represent attacker?
						if( home.id.equals( report.source ) ) {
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
						Account account = Gos.sf().accountService().getAccount();
						
						Dialog dialog = BattleReportDialog.this;
						
						// Unlike the arena version, no outcome text is set and the resource sign
						// follows the side alone: the source colony shows "+ " values in green,
						// the target "- " values in red, formatted as received.
						if( home.id.equals( report.source ) ) { // attacker
							String valueMetal = "+ " + UI.formatRaw( report.metal );
							String valueOil = "+ " + UI.formatRaw( report.oil );
							String valueWater = "+ " + UI.formatRaw( report.water );
							
							UI.text( dialog, R.id.report_summary_metal_value, valueMetal, R.color.green );
							UI.text( dialog, R.id.report_summary_oil_value, valueOil, R.color.green );
							UI.text( dialog, R.id.report_summary_water_value, valueWater, R.color.green );
							
							UI.text( dialog, R.id.report_summary_dmgdealt_value, String.valueOf( report.damageDealt ), R.color.green );
							UI.text( dialog, R.id.report_summary_dmgtaken_value, String.valueOf( report.damageTaken ), R.color.red );
							
							UI.image( dialog, R.id.report_summary_left_icon, R.drawable.report_attack );
							UI.image( dialog, R.id.report_summary_right_icon, R.drawable.report_shield );
							
						} else { // defender
							String valueMetal = "- " + UI.formatRaw( report.metal );
							String valueOil = "- " + UI.formatRaw( report.oil );
							String valueWater = "- " + UI.formatRaw( report.water );
							
							UI.text( dialog, R.id.report_summary_metal_value, valueMetal, R.color.red );
							UI.text( dialog, R.id.report_summary_oil_value, valueOil, R.color.red );
							UI.text( dialog, R.id.report_summary_water_value, valueWater, R.color.red );
							
							// For the target side the dealt and taken figures are swapped so they
							// read from the home colony's view.
							UI.text( dialog, R.id.report_summary_dmgdealt_value, String.valueOf( report.damageTaken ), R.color.green );
							UI.text( dialog, R.id.report_summary_dmgtaken_value, String.valueOf( report.damageDealt ), R.color.red );
							
							UI.image( dialog, R.id.report_summary_left_icon, R.drawable.report_shield );
							UI.image( dialog, R.id.report_summary_right_icon, R.drawable.report_attack );
						}
						
						// The home colony's avatar comes from the account's avatar id, resolved to
						// a drawable named "av" followed by that id.
						UI.image( BattleReportDialog.this, R.id.report_summary_avatar1, UI.getDrawableId( "av" + account.avatarId ).intValue() );
						
						// Details are requested by id here even if the report already carries
						// entries, and the enemy is whichever of source or target is not the home
						// colony.
						loadReportDetails( report.id );
						loadEnemyDetails( home.id.equals( report.source ) ?
								report.target :
								report.source );
					}
				} );
	}
	
	/**
	 * Looks up the other colony's sector use and, on the main thread, keeps its info for later
	 * taps and sets the second avatar from its avatar id.
	 */
	void loadEnemyDetails( UUID enemy ) {
		Gos.sf()
				.sectorService()
				.getSectorColonyUse( enemy )
				.observeOn( Gos.main )
				.subscribe( new SimpleSubscriber<SectorColonyUse>() {
					@Override
					public void onNext( SectorColonyUse colony ) {
						enemyInfo = colony.info;
						
						UI.image( BattleReportDialog.this, R.id.report_summary_avatar2, UI.getDrawableId( "av" + enemyInfo.avatarId ).intValue() );
					}
				} );
	}
	
} // class
