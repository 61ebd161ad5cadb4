/*
 * Common base for the game's activities. It routes activity results to the store and play
 * services, wraps the default EventBus for subscribe, unsubscribe and emit, and turns off options
 * menus and search.
 */
package com.lantazo.gos.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.ui.keyboard.KeyboardDialog;
import com.lantazo.gos.logic.service.sound.BackgroundLoop;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

public abstract class BaseActivity extends FragmentActivity {

	public static final String GAME = "com.lantazo.gos.GAME";
	public static final String EXPLORE = "com.lantazo.gos.EXPLORE";

	protected BackgroundLoop bgLoop;

	/**
	 * The field is static, so once it is cleared it stays false for every activity in the process.
	 */
	protected static boolean playGamesNag = true;

	KeyboardDialog keyboard;

	protected void initKeyboard() {
		keyboard = new KeyboardDialog(Ref.weak(this));
	}

	public KeyboardDialog keyboard() {
		return keyboard;
	}

	@Override
	protected void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// The store service gets the first claim on a result. Only results it does not handle
		// reach the superclass and then the play service, and a result the play service also
		// rejects clears playGamesNag.
		if (!Gos.sf().storeService(this)
				.handleActivityResult(request, response, data)) {
			super.onActivityResult(request, response, data);
			if (!Gos.sf().playService(this)
					.handleActivityResult(request, response, data)) {
				playGamesNag = false;
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	public void subscribe(Object subscriber) {
		// EventBus throws here when a subscriber is already registered or has no event methods, so
		// calling this twice does not throw.
		try {
			EventBus.getDefault().register(subscriber);
		} catch (EventBusException ebe) {
			// registration failures are ignored
		}
	}

	public void unsubscribe(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public void emit(Object data) {
		EventBus.getDefault().post(data);
	}

	protected void hide() {
		// Brings up the home screen as a new task, which sends this app to the background without
		// finishing it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
