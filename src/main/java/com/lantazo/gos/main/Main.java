/*
 * Entry activity that picks a screen on every start: if the account service holds an account, it
 * opens the game activity in a cleared task and finishes; otherwise it builds the welcome screen
 * once. Building that screen loads two background bitmaps, wraps the play and login images as
 * buttons, and sets up a two-page flipper with swipe and tap detectors. It also creates the login
 * and registration dialogs. A tap on play or login emits an event of the type that the matching
 * dialog's onEventMainThread handler takes, and the dialogs list receives this activity's stop,
 * start and destroy calls.
 */
package com.lantazo.gos.main;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.core.ui.gesture.GestureUtil;
import com.lantazo.gos.core.ui.gesture.SwipeListener;
import com.lantazo.gos.core.ui.gesture.TapPressAware;
import com.lantazo.gos.core.ui.gesture.TapPressListener;
import com.lantazo.gos.core.ui.nav.Nav;
import com.lantazo.gos.core.ui.nav.NavButtonDescriptor;
import com.lantazo.gos.main.dialog.LoginDialog;
import com.lantazo.gos.main.dialog.RegistrationDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Main extends BaseActivity implements TapPressAware {
	ImageButton play, login;
	Bitmap story1_bg;
	Bitmap story2_bg;
	Nav nav;
	/**
	 * Guards showWelcomeView so the layout, buttons, navigation and dialogs are built at most
	 * once, even though onStart runs on every return to the activity.
	 */
	boolean welcomeview = false;
	GestureDetector flingDetector ,tapDetector;
	/**
	 * Filled only by initDialogs and set to null in onDestroy, so the lifecycle loops in onStop
	 * and onStart run before that point.
	 */
	List<AbstractDialog> dialogs;

	@Override
	public void onCreate(final Bundle savedInstance) {

		// The window feature is requested before any content view is set; setContentView happens
		// later, in showWelcomeView, reached from onStart.
		super.onCreate(savedInstance);requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The list is created here because onStart loops over it; if the game is opened instead,
		// initDialogs never runs and the loops find an empty list.
		initKeyboard();this.welcomeview = false;this.dialogs = new ArrayList<AbstractDialog>();
	}

	@Override protected void onResume() { super.onResume(); Gos.sf().soundService().resume(); }
	@Override protected void onPause() { super.onPause(); Gos.sf().soundService().stop(); }
	@Override protected void onStop() {
		super.onStop();
		// Each dialog is paused on stop and resumed again in onStart.
		for(AbstractDialog dialog : this.dialogs) {
			dialog.onPause();
		}
	}
	@Override protected void onStart() {
		super.onStart();
		// Runs before the resume loop, so on the first start the dialogs that initDialogs has just
		// added also get onResume.
		dispatchToView();
		for(AbstractDialog dialog : this.dialogs) {
			dialog.onResume();
		}
	}
	@Override protected void onDestroy() {
		for(AbstractDialog dialog : this.dialogs) {
			if (dialog != null) dialog.onDestroy();
		}
		this.dialogs = null;
		// The bitmap is recycled and the ImageView is cleared, so the view no longer refers to a
		// recycled bitmap.
		if(this.story1_bg != null) { this.story1_bg.recycle(); this.story1_bg = null; ((ImageView) UI.find(this, R.id.story1_bg)).setImageBitmap(null); }
		if(this.story2_bg != null) { this.story2_bg.recycle(); this.story2_bg = null; ((ImageView) UI.find(this, R.id.story2_bg)).setImageBitmap(null); }
		this.nav = null;
		super.onDestroy();
	}
	/**
	 * Decided on each start, so an account saved while the welcome screen was showing sends the
	 * next start to the game.
	 */
	void dispatchToView() { if (isProfilePresent()) { dispatchToMain(); } else { showWelcomeView(); } }
	void showWelcomeView() {
		if(!this.welcomeview) {
			setContentView(R.layout.welcome);
			initDrawables();
			initButtons();
			initNavigation();
			initDialogs();
			UI.typeface(this, "neo", R.id.welcome_story1, R.id.welcome_story2);
			this.welcomeview = true;
		}
	}
	void initNavigation() {
		this.nav = new Nav(Ref.weak(this), (ViewFlipper) findViewById(R.id.welcome_flipper));
		// Index 1 is the right button and index 0 the left; DefaultButtonListener uses these
		// indices to enable the opposite button and to disable itself at either end of the
		// flipper.
		this.nav.addButtonDescriptor(new NavButtonDescriptor(1, R.id.welcome_button_right, DefaultButtonListener.class),
									new NavButtonDescriptor(0, R.id.welcome_button_left, DefaultButtonListener.class));
		// Starts on the first page; swipes go through SwipeListener to nav, and taps go to this
		// activity's onTap.
		this.nav.init();this.nav.showView(0);this.flingDetector = new GestureDetector(this, new SwipeListener(this.nav));
		this.tapDetector = new GestureDetector(this, new TapPressListener(this));
		GestureUtil.tuneDetector(this.flingDetector); GestureUtil.tuneDetector(this.tapDetector);
	}
	 void initDialogs() {
		 this.dialogs.addAll(Arrays.asList(new EventAwareDialog[]{
				new LoginDialog(Ref.weak(this)),
				new RegistrationDialog(Ref.weak(this))
		}));
	 }
	void initButtons() {
		this.play = new ImageButton((ImageView) findViewById(R.id.welcome_button_play_img), new int[]{R.drawable.mainmenu_button_bg_normal, R.drawable.mainmenu_button_bg_pressed, R.drawable.mainmenu_button_bg_disabled});
		this.login = new ImageButton((ImageView) findViewById(R.id.welcome_button_login_img), new int[]{R.drawable.mainmenu_button_bg_normal, R.drawable.mainmenu_button_bg_pressed, R.drawable.mainmenu_button_bg_disabled});
		UI.typeface(this, "neo", R.id.welcome_button_play_txt, R.id.welcome_button_login_txt);
	}
	void initDrawables() {
		Resources res = getResources();BitmapFactory.Options opt = new BitmapFactory.Options();
		// Both bitmaps are decoded with the purgeable and input-shareable options and kept in
		// fields, so that onDestroy can recycle them.
		opt.inPurgeable = true; opt.inInputShareable = true; this.story1_bg = BitmapFactory.decodeResource(res, R.drawable.bg_story1, opt); this.story2_bg = BitmapFactory.decodeResource(res, R.drawable.bg_story2, opt);((ImageView) UI.find(this, R.id.story2_bg)).setImageBitmap(this.story2_bg);((ImageView) UI.find(this, R.id.story1_bg)).setImageBitmap(this.story1_bg);
	}
	private void dispatchToMain() {
		Intent intent = new Intent("com.lantazo.gos.GAME");
		// NEW_TASK with CLEAR_TASK removes the existing task, so this activity is not left under
		// the game activity, and finish ends it as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Main.this.startActivity(intent);
		Main.this.finish();
	}
	@Override public void onBackPressed() { finish(); }

	private boolean isProfilePresent() {
		return Gos.sf().accountService().getAccount() != null;
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		// The ternary tests both detectors first: if the fling detector or nav consumes the event
		// (nav is skipped when fling already did), it goes to super; only otherwise does the tap
		// detector see it.
		return flingDetector.onTouchEvent(event) || nav.onTouchEvent(event) ? super.onTouchEvent(event) : tapDetector.onTouchEvent(event);
	}

	@Override public boolean onTap(MotionEvent event) {
		// Button bounds are measured again before hit-testing, so the taps are checked against the
		// current layout.
		play.measure(false); login.measure(false);
		// Play opens registration and login opens login; each button is the event payload, so the
		// dialog can deselect it on reset.
		if(play.isSelected(event)) { play.select(); emit(new RegistrationDialog.ShowRegistrationDialog(play)); return true;} 
		if(login.isSelected(event)) { login.select(); emit(new LoginDialog.ShowLoginDialog(login)); return true;} return false;
	}
	/**
	 * Double taps and long presses count as ordinary taps on the same buttons.
	 */
	@Override public boolean onDoubleTap(MotionEvent event) { return onTap(event); }
	@Override public void onLongPress(MotionEvent event) { onTap(event); }
	@Override public void onWindowFocusChanged(boolean focused) { }

	@Override public void onNewIntent(Intent intent) { }
}
