/*
 * Builds the technology screen of the Main activity from a LabHelper, a TechGrid and three
 * dialogs, and forwards lifecycle calls and taps to them. The screen is switched on and off
 * through ShowTechView and HideTechView bus events, which the tech menu button posts. A
 * ScheduleTechnologyNotification event is turned into a notification that names the technology and
 * the level it reaches. That notification is then scheduled through the notification service after
 * the given delay.
 */
package com.lantazo.gos.activity.tech;

import android.app.Notification;
import android.view.MotionEvent;
import android.widget.RemoteViews;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.tech.dialog.LabUpgradeDialog;
import com.lantazo.gos.activity.tech.dialog.TechInfoDialog;
import com.lantazo.gos.activity.tech.dialog.TechUpgradeDialog;
import com.lantazo.gos.activity.tech.grid.TechGrid;
import com.lantazo.gos.activity.tech.helper.LabHelper;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.core.ui.view.AbstractView;
import com.lantazo.gos.game.domain.Technology;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TechView extends AbstractView<Main> {

	/** Classes */
	public static class ShowTechView extends Event {}
	
	public static class HideTechView extends Event {}	
	
	public static class ShowTechInfo extends Event<Technology>{

		public ShowTechInfo(Technology technology) {
			super(technology);
		}
	}
	
	/**
	 * Carries the technology being researched and timeLeft, which is passed unchanged as the delay
	 * to the notification service.
	 */
	public static class ScheduleTechnologyNotification extends Event {

		public Technology technology;
		public long timeLeft;
		
		public ScheduleTechnologyNotification(Technology technology, long timeLeft) {
			this.technology = technology;
			this.timeLeft = timeLeft;
		}
	}		
	
	/** Globals */
	
	LabHelper labHelper;
	TechGrid techGrid;
	
	List<AbstractDialog> dialogs = new ArrayList<AbstractDialog>();
	
	/** Constructor */
	public TechView(WeakReference<Main> ref) {
		super(ref);
		
		labHelper = new LabHelper(ref);		
		techGrid = new TechGrid(this);
		
		dialogs.addAll(Arrays.<EventAwareDialog>asList(
			new LabUpgradeDialog(ref),
			new TechInfoDialog(ref),
			new TechUpgradeDialog(ref)
		));		
		
		// init must run after techGrid is assigned, because init only calls techGrid.init().
		init();
	}

	/** Activity LifeCycle methods */
	
	@Override
	public void init(){
		techGrid.init();
	}

	@Override
	protected void onDeactivate() {
		super.onDeactivate();
	}

	@Override
	protected void onActivate() {
		super.onActivate();
	}

	@Override
	public void onPause() {
		super.onPause();
		labHelper.onPause();
		techGrid.onPause();
	
		for (AbstractDialog dialog : dialogs) {
			dialog.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		labHelper.onResume();
		techGrid.onResume();
	
		for (AbstractDialog dialog : dialogs) {
			dialog.onResume();
		}	
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		labHelper.onDestroy();
		techGrid.onDestroy();
	}
	
	@Override
	public boolean onTap(MotionEvent e) {
		// The lab helper sees each tap first; because of the short-circuit, the grid gets it only
		// when the lab helper returns false, and the tap counts as handled if either one consumes
		// it.
		return labHelper.onTap(e) || techGrid.onTap(e);
	}	
	
	
	/** EventBus */
	
	public void onEventMainThread(ShowTechView e) {
		onActivate();
	}
	
	public void onEventMainThread(HideTechView e) {
		onDeactivate();
	}
	
	/**
	 * Delivered asynchronously, so building and scheduling the notification stays off the main
	 * thread.
	 */
	public void onEventAsync(ScheduleTechnologyNotification e) {
		Notification notification = buildNotification(e.technology);
		scheduleNotification(notification, e);
	}
	
	/** Helpers */

	Notification buildNotification(final Technology technology) {

		// The name comes from the string resource looked up as "tech_<type>_name"; level + 1 is
		// used because the text reports the level being reached, so level 2 gives "researched to
		// level 3".
		String research = UI.getString(ctx(), UI.getStringId("tech_" + technology.type + "_name")) + " researched to level " + ( technology.level + 1 ); 
		
		RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_technology_upgrade);
		view.setTextViewText(R.id.technology_body, research);
		
		return Gos.sf().notificationService().createNotification(view, "Technology researched");		
	}
	
	void scheduleNotification(Notification notification, ScheduleTechnologyNotification e) {
		// unique id built from technology type and level
		final Technology technology = e.technology; 
		// Example: type 3 and level 5 give "200305", which Integer.valueOf turns into id 200305,
		// so each type and level pair gets its own id while both stay below 100.
		String id = String.format("20%02d%02d", technology.type, technology.level);
		
		Gos.sf().notificationService().schedule(notification, e.timeLeft, Integer.valueOf(id));
	}	
}
