/*
 * Base class for views that receive gesture and touch events through their activity's subscription
 * and forward them to overridable no-op hooks, but only while the active flag is set. The
 * constructor subscribes the view to the activity behind the weak reference, onPause unsubscribes
 * and onResume subscribes again, so events arrive only between those calls. A DeactivateView event
 * clears the flag and runs onDeactivate, and subclasses call onActivate to start receiving
 * gestures. alert keeps one lazily built dialog and reuses it for each message. The nested classes
 * are the event types it listens for.
 */
package com.lantazo.gos.core.ui.view;

import android.content.DialogInterface;
import android.view.MotionEvent;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.dialog.AlertDialog;
import com.lantazo.gos.core.ui.gesture.TapAware;

import java.lang.ref.WeakReference;

public abstract class AbstractView<T extends BaseActivity> implements TapAware, Pausable {

	protected AlertDialog pd;
	public WeakReference<T> ctx;
	/**
	 * Starts false, so a freshly built view ignores every gesture until onActivate runs.
	 */
	protected volatile boolean active = false;
	
	public AbstractView(WeakReference<T> ctx){
		this.ctx = ctx;
		// Subscribes at once, so the referenced activity must still be alive; if the weak
		// reference is cleared, ctx() returns null and this call throws a NullPointerException.
		ctx().subscribe(this);
	}
	
	public boolean isActive(){
		return active;
	}
	
	public abstract void init();
	
	/* CONTROLLER EVENT LISTENERS */

	public void onEventMainThread(DeactivateView e){
		// Deactivation is handled even while inactive, and it always calls onDeactivate, which by
		// default clears the flag again.
		active = false;
		onDeactivate();
	}
	
	public void onEventMainThread(DoubleTapView e){
		if(active) onDoubleTap(e.getPayload()); 
	}
	
	public void onEventMainThread(TapView e){
		if(active) onTap(e.getPayload()); 
	}
	
	public void onEventMainThread(LongPressView e){
		if(active) onLongPress(e.getPayload()); 
	}
	
	public void onEventMainThread(SwipeLeftViewEvent e){
		if(active) onSwipeLeft(); 
	}
	
	public void onEventMainThread(SwipeRightViewEvent e){
		if(active) onSwipeRight(); 
	}
	
	public void onEventMainThread(SwipeDownViewEvent e){
		if(active) onSwipeDown(); 
	}
	
	public void onEventMainThread(SwipeUpViewEvent e){
		if(active) onSwipeUp(); 
	}
	
	public void onEventMainThread(RawTouchEvent e){
		if(active) onTouchEvent(e.getPayload()); 
	}
	
	public void onDestroy() {
		
	}
	
	public void onPause() {
		ctx().unsubscribe(this);
	}

	public void onResume() {
		ctx().subscribe(this);
	}

	public boolean onTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
		
	}
	
	public void onSwipeDown() {
		
	}
	
	public void onSwipeUp() {
		
	}

	protected void onDeactivate(){
		active = false;
	}
	
	protected void onActivate(){
		active = true;
	}
	
	public void onTouchEvent(MotionEvent ev) {
		
	}

	/**
	 * Builds the dialog on first use. Later calls dismiss the current one, swap the message and
	 * show it again, so this view keeps at most one alert at a time.
	 */
	public void alert(String message) {
		if(pd == null){
			pd = new AlertDialog(ctx);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling by back press or by a touch outside the dialog dismisses the same
					// shared dialog.
					pd.dismiss();	
				}
			});
		}
		else pd.dismiss();
		pd.setMessage(message);
		pd.show();
	}
	
	public void hideAlert(){
		if(pd != null) pd.dismiss();
	}
	
	/**
	 * Returns null once the activity behind the weak reference has been cleared.
	 */
	public T ctx(){
		return ctx.get();
	}
	
	public static class InitView extends Event {}
	public static class RawTouchEvent extends Event<MotionEvent> {
		public RawTouchEvent(MotionEvent m){
			super(m);
		}
	}
	public static class TapView extends Event<MotionEvent> {
		public TapView(MotionEvent m){
			super(m);
		}
	}
	/**
	 * Because DoubleTapView is a subtype of TapView, any code that matches events by TapView type
	 * also matches double taps.
	 */
	public static class DoubleTapView extends TapView {
		public DoubleTapView(MotionEvent m){
			super(m);
		}
	}
	public static class LongPressView extends Event<MotionEvent> {
		public LongPressView(MotionEvent m){
			super(m);
		}
	}
	public static class SwipeLeftViewEvent extends Event {}
	public static class SwipeRightViewEvent extends Event {}
	public static class SwipeDownViewEvent extends Event {}
	public static class SwipeUpViewEvent extends Event {}
}
