/*
 * Tests the welcome screen: story paging, registration, login, the shortcut for a saved account,
 * and the in-game keyboard's touch handling. A test server is started before each test. Text is
 * entered with `type` on the game's own keyboard, and touches are driven through Host helpers or
 * raw MotionEvents. `registeredColony` creates a server account through the app's connector, so
 * the login tests have credentials to use. Success is judged by the saved account and by the
 * action of the activity Main starts.
 */
package com.lantazo.gos.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.RegisterColonyMessage;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.logic.connector.AccountResourceConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

public class WelcomeTest extends GosTest {

	@Before
	public void server() throws Exception {
		Host.server();
	}

	/**
	 * Types on the in-game keyboard, then closes it with Enter. A key takes a second press only
	 * after its 150 ms debounce, in real time.
	 */
	public static void type(String text) throws InterruptedException {
		// Sleeping 160 ms before each key clears the 150 ms debounce, so a repeated letter such as
		// "ss" types twice.
		for (char c : text.toCharArray()) {
			Thread.sleep(160);
			// '@' maps to the kb_at view and '.' to kb_comma; any other character c maps to the
			// view named "kb_" + c.
			Host.tap(Host.view(c == '@' ? "kb_at" : c == '.' ? "kb_comma" : "kb_" + c));
		}
		Host.tap(Host.view("kb_enter"));
	}

	static String startedAction(Main main) {
		// Null when Main started no activity, which the refusal test relies on.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getAction();
	}

	@Test
	public void storyPagesBySwipeAndArrows() {
		Main main = Host.launch(Main.class);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.welcome_flipper);
		assertEquals(0, flipper.getDisplayedChild());
		Host.tap(Host.view("welcome_button_right"));
		assertEquals(1, flipper.getDisplayedChild());
		// A swipe with false goes back one page and one with true goes forward, as the flipper
		// indices show.
		Host.swipe(main.getWindow().getDecorView(), false);
		assertEquals(0, flipper.getDisplayedChild());
		Host.swipe(main.getWindow().getDecorView(), true);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void registerSavesTheAccountAndStartsTheGame() throws Exception {
		Main main = Host.launch(Main.class);
		Host.tap(Host.view("welcome_button_play_img"));
		Host.tap(Host.view("avatar_down"));
		// The drawable resource the avatar view shows after one press of avatar_down.
		int avatar = shadowOf(((ImageView) Host.view("avatar")).getDrawable()).getCreatedFromResId();
		Host.tap(Host.view("register_input_username"));
		type("ares");
		Host.tap(Host.view("button_proceed_img"));
		// Registration talks to the server, so the test waits until Main finishes before it reads
		// the saved account.
		Host.waitFor(() -> main.isFinishing());

		Account account = Gos.sf().accountService().getAccount();
		assertEquals("ares", account.username);
		// The saved avatar id names the drawable "av" + id, which must be the picture that was on
		// screen.
		assertEquals(avatar, main.getResources().getIdentifier("av" + account.avatarId, "drawable", main.getPackageName()));
		assertNotNull(account.auth);
		assertEquals("com.lantazo.gos.GAME", startedAction(main));
	}

	@Test
	public void registerWithAnEmptyNameShowsItsMessage() {
		Main main = Host.launch(Main.class);
		Host.tap(Host.view("welcome_button_play_img"));
		Host.tap(Host.view("button_proceed_img"));
		// The message goes first in assertTrue, so a failure prints all the texts on screen.
		assertTrue(Host.texts(), Host.texts().contains(main.getString(R.string.msg_empty_colony)));
		assertNull(Gos.sf().accountService().getAccount());
	}

	static String typed() {
		return ((TextView) Host.view("register_input_username")).getText().toString();
	}

	/** Keys sit apart by their margins: a finger in the gap just beside a key types that key. */
	@Test
	public void aTouchBesideAKeyTypesThatKey() throws Exception {
		Host.launch(Main.class);
		Host.tap(Host.view("welcome_button_play_img"));
		Host.tap(Host.view("register_input_username"));
		View q = Host.view("kb_q");
		int[] xy = new int[2];
		q.getLocationInWindow(xy);
		// One pixel past q's right edge, at its vertical middle, lands in the margin gap, which
		// still counts as q.
		Host.tap(q.getRootView(), xy[0] + q.getWidth() + 1, xy[1] + q.getHeight() / 2f);
		Host.tap(Host.view("kb_enter"));
		assertEquals("q", typed());
	}

	/** A second finger pressing while the first still holds its key types only its own key. */
	@Test
	public void aSecondFingerTypesOnlyItsOwnKey() throws Exception {
		Host.launch(Main.class);
		Host.tap(Host.view("welcome_button_play_img"));
		Host.tap(Host.view("register_input_username"));
		View a = Host.view("kb_a"), s = Host.view("kb_s");
		// Two pointers with ids 0 and 1, each placed at the centre of its key in window
		// coordinates.
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			View key = i == 0 ? a : s;
			int[] xy = new int[2];
			key.getLocationInWindow(xy);
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i].x = xy[0] + key.getWidth() / 2f;
			at[i].y = xy[1] + key.getHeight() / 2f;
		}
		View root = a.getRootView();
		long t = SystemClock.uptimeMillis();
		// The first finger goes down alone, as pointer count 1 on key a.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// the second finger comes down after the first key's debounce
		Thread.sleep(200);
		// Puts pointer index 1 into the action bits, so the down and up events refer to the second
		// finger on s.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_POINTER_DOWN | second, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_POINTER_UP | second, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// Lifting the first finger last means an a typed again at the end would show up as a third
		// letter.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		Host.idle();
		Host.tap(Host.view("kb_enter"));
		// Each finger typed its own key once: "as".
		assertEquals("as", typed());
	}

	/** A colony on the server with this e-mail and password attached, made through the app's connector. */
	public static Account registeredColony(String email, String password) {
		AccountResourceConnector connector = AccountResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources());
		RegisterMessage register = new RegisterMessage();
		// A fixed username and avatar id; only the e-mail and password matter to the login tests.
		register.username = "phobos";
		register.avatarId = "3";
		Account account = connector.registerAccount(register).account;
		RegisterColonyMessage attach = new RegisterColonyMessage();
		attach.email = email;
		attach.password = password;
		// Attaching the e-mail and password must succeed with status 200, or the test fails here.
		assertEquals(200, connector.registerColony(account.id, account.auth, attach).status);
		return account;
	}

	static void login(String email, String password) throws InterruptedException {
		Host.tap(Host.view("welcome_button_login_img"));
		credentials(email, password);
	}

	/** Fills the e-mail (unless empty) and password of the login form and proceeds. */
	public static void credentials(String email, String password) throws InterruptedException {
		// An empty e-mail leaves the field untouched, which the refusal test uses to submit
		// without one.
		if (!email.isEmpty()) {
			Host.tap(Host.view("login_input_email"));
			type(email);
		}
		Host.tap(Host.view("login_input_password"));
		type(password);
		Host.tap(Host.view("login_button_proceed_img"));
	}

	@Test
	public void loginSavesTheAccountAndStartsTheGame() throws Exception {
		// "x" plus eight characters of a random UUID with digits and dashes turned into q, so each
		// run registers a new address made only of letters.
		String email = "x" + UUID.randomUUID().toString().substring(0, 8).replaceAll("[0-9-]", "q") + "@mars.org";
		Account onServer = registeredColony(email, "secret");
		Main main = Host.launch(Main.class);
		login(email, "secret");
		Host.waitFor(() -> main.isFinishing());

		assertEquals(onServer.id, Gos.sf().accountService().getAccount().id);
		assertEquals("com.lantazo.gos.GAME", startedAction(main));
	}

	@Test
	public void loginRefusalsShowTheirMessages() throws Exception {
		registeredColony("deimos@mars.org", "secret");
		Main main = Host.launch(Main.class);
		// With no e-mail entered, login is refused with the msg_sorry text.
		login("", "secret");
		assertTrue(Host.texts(), Host.texts().contains(main.getString(R.string.msg_sorry)));

		// Tapping the alert message closes the dialog, so the form can be used again.
		Host.tap(Host.view("dialog_alert_message"));
		Host.tap(Host.view("login_input_email"));
		type("deimos@mars.org");
		Host.tap(Host.view("login_input_password"));
		type("wrong");
		Host.tap(Host.view("login_button_proceed_img"));
		// A wrong password is refused by the server; the test waits for the msg_cant_connect text
		// to appear.
		Host.waitFor(() -> Host.texts().contains(main.getString(R.string.msg_cant_connect)));
		assertNull(Gos.sf().accountService().getAccount());
		assertNull(startedAction(main));
	}

	@Test
	public void withAnAccountTheStartGoesStraightToTheGame() throws Exception {
		Gos.sf().accountService().saveAccount(registeredColony("olympus@mars.org", "secret"));
		Main main = Host.launch(Main.class);
		// With an account already saved, Main finishes during launch and starts the game without
		// showing the welcome screen.
		assertTrue(main.isFinishing());
		assertEquals("com.lantazo.gos.GAME", startedAction(main));
	}

	@Test
	public void aLongPressOnPlayOpensTheRegistration() {
		Main main = Host.launch(Main.class);
		View play = Host.view("welcome_button_play_img");
		int[] xy = new int[2];
		play.getLocationInWindow(xy);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, 5 px inside the play button, and no ACTION_UP, so the press is
		// held.
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + 5, xy[1] + 5, 0));
		// Running the main looper for two seconds lets the held press count as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(Host.view("register_input_username"));
	}
}
