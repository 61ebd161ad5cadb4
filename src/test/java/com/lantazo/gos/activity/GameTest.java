/*
 * Tests the game screen after Status.open has started it for user "tharsis" with avatar "5". Each
 * test reads that screen's views, the ViewFlipper's shown child and the open windows, and can
 * change the server through ServerSide before it checks what the screen shows.
 */
package com.lantazo.gos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.activity.mechs.slot.gl.SingleMechView;
import com.lantazo.gos.activity.status.Status;

import org.junit.Before;
import org.junit.Test;

import gameserver.ServerSide;

/**
 * The game screen, opened from the app's start with a colony on the server.
 */
public class GameTest extends GosTest {

	Account account;
	Main game;

	@Before
	public void openTheGame() throws Exception {
		// Status.account is read only after Status.open has returned, because it is filled while
		// the screen opens.
		game = Status.open("tharsis", "5");
		account = Status.account;
	}

	String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * This is the index of the flipper child on show: 0 for status, and the tests expect 2 after
	 * the tech button and 3 after the mech button.
	 */
	int shownView() {
		return ((ViewFlipper) game.findViewById(R.id.main_flipper)).getDisplayedChild();
	}

	@Test
	public void opensOnTheStatusViewWithTheColonyInTheStatusBar() {
		assertEquals(0, shownView());
		assertEquals(R.drawable.av5, shadowOf(((ImageView) game.findViewById(R.id.status_avatar)).getDrawable()).getCreatedFromResId());
		assertEquals("500", text(R.id.status_metal_value));
		assertEquals("300", text(R.id.status_oil_value));
		assertEquals("300", text(R.id.status_water_value));
	}

	@Test
	public void theBackgroundSyncShowsAServerSideChangeWithinOneSync() throws Exception {
		ServerSide.setResource(Host.server, account.id, 0, 4321);
		long start = System.currentTimeMillis();
		// Every non-digit is dropped so that grouping separators do not matter, e.g. "4 321"
		// compares as "4321". The wait runs up to 40000 ms, but the next line still fails if it
		// took 32000 ms or more.
		Host.waitFor(() -> text(R.id.status_metal_value).replaceAll("\\D", "").equals("4321"), 40000);
		assertTrue(System.currentTimeMillis() - start < 32000);
	}

	@Test
	public void menuButtonsAndSwipesSwitchViewsAndBackReturnsToStatus() {
		Host.tap(Host.view("button_tech"));
		assertEquals(2, shownView());
		// A swipe with true moves one child forward (2 to 3) and a swipe with false moves one
		// back.
		Host.swipe(game.getWindow().getDecorView(), true);
		assertEquals(3, shownView());
		Host.swipe(game.getWindow().getDecorView(), false);
		assertEquals(2, shownView());
		game.onBackPressed();
		Host.idle();
		assertEquals(0, shownView());
		// A single window means no dialog was left open; Host.texts() is the failure message.
		assertEquals(Host.texts(), 1, Host.windows().size());
	}

	@Test
	public void theMechBayShowsTheSyncedSlotWithItsGlViewAndRenderer() throws Exception {
		Host.tap(Host.view("button_mechs"));
		assertEquals(3, shownView());
		assertTrue(Host.texts(), Host.texts().contains(game.getString(R.string.mechs_empty)));
		SingleMechView glView = (SingleMechView) game.findViewById(R.id.mechs_slot_glview);
		// GLSurfaceView keeps its renderer in the private field mRenderer, so reflection is the
		// only way to check that one was set on the slot's view.
		java.lang.reflect.Field renderer = android.opengl.GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		assertTrue(renderer.get(glView) != null);
		assertEquals(Host.texts(), 1, Host.windows().size());
	}
}
