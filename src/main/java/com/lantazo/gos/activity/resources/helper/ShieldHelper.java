/*
 * Drives the shield panel of a resources dialog, where the building's level acts as an on/off
 * switch: level 0 offers "turn on" and level 1 offers "turn off". Taps go to the progress bar, the
 * switch button or the body. The switch calls the colony service, stores the building it returns
 * and emits ShieldStateChanged. onEventMainThread takes that event's building, refreshes the
 * button from the shield technology and resets the progress bar, which runs forward only while the
 * shield is off.
 */
package com.lantazo.gos.activity.resources.helper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.ResourceHelper;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyType;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;

public class ShieldHelper extends ResourceHelper {
	
	public ShieldHelper(WeakReference<? extends BaseActivity> activity, WeakReference<AbstractDialog> dialog) {
		super(activity, dialog);
	}

	@Override
	protected Integer getResourceType() {
		return 5;
	}
	
	@Override
	public void initHelper() {
		this.hideUpgradeButtonDuringProgress = false;
		// Built with green colors and drawables. The level-1 branch of updateBuildingValues later
		// swaps them for the "turn off" look, and the level-0 branch swaps them back.
		this.upgrade = new ImageButton((ImageView) UI.find(dialog(), R.id.dialog_resources_shield_button_upgrade_img), (TextView) UI.find(dialog(), R.id.dialog_resources_shield_button_upgrade_txt), "#a0f619", "#7e7e7e", new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled });
		this.body = new SelectableView(UI.find(dialog(), R.id.dialog_resources_shield_body));	
		// Starts disabled; only updateBuildingValues enables it, once the technology lookup emits.
		this.upgrade.disable();
	}
	
	@Override
	public boolean onTap(MotionEvent event) {
		// Checked in the order progress bar, button, body, so a tap over overlapping areas goes to
		// the first match. The null check covers taps that arrive before initProgressBar has run.
		if (this.progressBar != null && this.progressBar.isSelected(event))
			return onProgressBarTap();
		if (this.upgrade.isSelected(event))
			return onUpgradeButtonTap();
		if (this.body.isSelected(event))
			return onBodyTap();
		return false;
	}
	
	@Override
	protected boolean onUpgradeButtonTap() {
		// Returns true even when building is null or its level is neither 0 nor 1, so the tap is
		// consumed without any action.
		if (this.building != null) {
			switch (this.building.level) {
				case 0:
					// Turning on needs an output of at least 1. For example, output 0 shows the
					// charging alert and never calls the service.
					if (this.building.output >= 1)
						turnShieldOn();
					else {
						UI.error();
						dialog().alert(R.string.msg_shield_charging, true, dialog().noop_cancel_listener);
					}
					break;
				case 1:
					turnShieldOff();
					break;
			}
		}
		return true;
	}
	
	@Override
	protected void updateBuildingValues() {
		initProgressBar();
		
		ColonyService cs = Gos.sf().colonyService();
		cs.getTechnology(TechnologyType.SHIELD.type()).observeOn(Gos.main).subscribe(new SimpleSubscriber<Technology>() {
			@Override
			public void onNext(Technology tech) {
				// The outer building field is read when onNext runs, not at subscription, so an
				// assignment made meanwhile by turnShieldOn or an event is seen here.
				switch(building.level) {
					case 0:
						upgrade.setEnabledColor("#a0f619");
						upgrade.setImageResources(R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled);
						// Enables only when output is exactly 1 and the technology level is at
						// least 1. With output 1 and technology level 0, neither branch fires and
						// the button keeps its previous state, which after initHelper is disabled.
						if (building.output != 1)
							upgrade.disable("turn on");
						else {
							if (tech.level >= 1)
								upgrade.enable("turn on");
						}
						break;
					case 1:
						upgrade.setEnabledColor("#fddbb4");
						upgrade.setImageResources(R.drawable.mainmenu_button_bg_normal, R.drawable.mainmenu_button_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled);
						upgrade.enable("turn off");
						break;
				}
			}
		});
	}
	
	
	void initProgressBar() {
		if (this.progressBar == null) {
			boolean forward = this.building.level == 0;
			// Subtracts the time since clientTime from the stored remainder. For example,
			// upgradeTimeLeft 60000 with clientTime 10000 ms ago gives 50000; 70000 ms ago gives
			// -10000, which is clamped to 0 below.
			long timeleft = this.building.upgradeTimeLeft - (System.currentTimeMillis() - this.building.clientTime);
			if (timeleft < 0) timeleft = 0l;
			View progressBar = UI.find(dialog(), getProgressId());
			ImageView imgProgressBar = (ImageView) UI.find(dialog(), getProgressBarId());
			this.progressBar = new ProgressBar(progressBar, imgProgressBar, this.building.upgradeTimeTotal, timeleft, this.building.output, forward, false, this.building, null);
			this.progressBar.start();
		}
		else {
			boolean forward = this.building.level == 0;
			// An existing bar is kept unless the shield state has flipped its direction, in which
			// case it is reset.
			if (this.progressBar.isForward() != forward)
				invalidateProgressBar();
		}
	}
	
	void invalidateProgressBar() {
		if (this.progressBar != null) {
			// Forward only while the shield is off, as in initProgressBar.
			boolean forward = this.building.level == 0;
			// Unlike initProgressBar, passes upgradeTimeLeft as stored, without subtracting the
			// time elapsed since clientTime.
			this.progressBar.reset(this.building.upgradeTimeTotal, this.building.upgradeTimeLeft, this.building.output, forward);
			this.progressBar.start();
		}
	}
	
	public void onEventMainThread(ColonyService.ShieldStateChanged event) {
		// The event's building replaces the field first, so both following calls see the new
		// level. updateBuildingValues may already reset the bar on a direction change, and
		// invalidateProgressBar then resets and restarts it again regardless.
		this.building = event.getPayload();
		updateBuildingValues();
		invalidateProgressBar();
	}
	
	void turnShieldOn() {
		ColonyService cs = Gos.sf().colonyService();
		// toBlocking().single() waits on the calling thread for the technology and throws unless
		// exactly one value is emitted.
		Technology shieldTech = cs.getTechnology(TechnologyType.SHIELD.type()).toBlocking().single();
		// Below shield technology level 1, no request is sent and the insufficient-shield alert is
		// shown instead.
		if (shieldTech.level >= 1) {
			dialog().alert(R.string.msg_connecting);
			cs.shieldOn().observeOn(Gos.main).subscribe(new SimpleSubscriber<Building>() {
				@Override
				public void onNext(Building building) { 
					// The returned building is stored before the connecting alert is hidden and
					// the event emitted, so handlers see the switched state.
					ShieldHelper.this.building = building;
					dialog().hideAlert();
					ctx().emit(new ColonyService.ShieldStateChanged(building));
				}
				@Override
				public void onError(Throwable err) {
					// The base handler runs first, then the cancellable can't-connect alert
					// replaces the connecting one.
					super.onError(err);	
					UI.error();
					dialog().alert(R.string.msg_cant_connect, true, dialog().noop_cancel_listener);
				}
			});
		}
		else {
			UI.error();
			dialog().alert(R.string.msg_insufficient_shield, true, dialog().noop_cancel_listener);
		}
	}
	
	
	void turnShieldOff() {
		// Unlike turnShieldOn, no technology or output check is made before switching off.
		dialog().alert(R.string.msg_connecting);
		ColonyService cs = Gos.sf().colonyService();
		cs.shieldOff().observeOn(Gos.main).subscribe(new SimpleSubscriber<Building>() {
			@Override
			public void onNext(Building building) { 
				ShieldHelper.this.building = building;
				dialog().hideAlert();
				ctx().emit(new ColonyService.ShieldStateChanged(building));
			}
			@Override
			public void onError(Throwable err) {
				super.onError(err);	
				UI.error();
				dialog().alert(R.string.msg_cant_connect, true, dialog().noop_cancel_listener);
			}
		});
	}
	

	@Override
	protected Integer[] getElementIds() {
		// Only three IDs are returned here, against eleven for the water plant.
		return new Integer[] {
			R.id.dialog_resources_shield_name_label, 
			R.id.dialog_resources_shield_upgrade_progress_label,
			R.id.dialog_resources_shield_button_upgrade_txt
		};
	}

	@Override
	protected void showUpgradeButton() { }
	
	@Override
	protected boolean showProgressBar() {
		// Returns false, while initProgressBar still builds and starts the bar itself.
		return false;
	}
	
	@Override
	protected void saveBuilding(Building building) {
		this.building = building;
	}
	
	@Override
	protected int getProgressBarId() {
		return R.id.dialog_resources_shield_upgrade_progress_bar;
	}
	
	@Override
	protected int getProgressId() {
		return R.id.dialog_resources_shield_upgrade_progress;
	}
}
