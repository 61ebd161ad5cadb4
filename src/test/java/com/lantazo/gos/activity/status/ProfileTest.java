/*
 * Covers the status bar dialogs and the colony profile. Each test opens the game as a new colony
 * and works its dialogs by tapping views. It checks the topmost window's text and also what was
 * kept: the metadata table, the account service, the sound service's private flags read by
 * reflection, or the server. Restart tests finish the activity and launch the app again, to prove
 * that settings persist. For the logout tap only, a security manager is installed so that the exit
 * call is recorded rather than ending the test run.
 */
package com.lantazo.gos.activity.status;

import static com.lantazo.gos.main.WelcomeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.message.LoginMessage;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.logic.connector.AccountResourceConnector;
import com.lantazo.gos.logic.service.account.AccountDao;
import com.lantazo.gos.logic.service.game.ColonyDao;
import com.lantazo.gos.logic.service.metadata.Metadata;
import com.lantazo.gos.logic.service.metadata.MetadataDao;
import com.lantazo.gos.main.WelcomeTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.UUID;

/**
 * The status bar's dialogs and the profile: settings, name and avatar, e-mail, rating prompt, logout.
 */
public class ProfileTest extends GosTest {

	/**
	 * Reassigned by the tests that relaunch the app, so later lookups reach the new activity.
	 */
	Main game;

	String string(int id) {
		return game.getString(id);
	}

	/** The texts of the topmost window. */
	static String top() {
		String[] windows = Host.texts().split("\n");
		return windows[windows.length - 1];
	}

	void openProfile() throws Exception {
		Host.tap(Host.view("status_avatar_container"));
		// The profile shows the account id in upper case, which marks it as open.
		Host.waitFor(() -> top().contains(Status.account.id.toString().toUpperCase()));
	}

	/** The metadata value stored in the table, or null. */
	String stored(String key) {
		try {
			// A fresh DAO on the game context reads the value that was written to the table.
			Metadata m = new MetadataDao(game).lookup(key);
			return m == null ? null : m.getValue();
		} catch (Exception e) {
			// Rethrown unchecked so that stored works both inside waitFor lambdas and in plain
			// assertions.
			throw new IllegalStateException(e);
		}
	}

	static void back() {
		// Back closes the latest dialog, and idle lets the close finish before the next tap.
		ShadowDialog.getLatestDialog().onBackPressed();
		Host.idle();
	}

	@Test
	public void eachStatusBarButtonOpensItsDialog() throws Exception {
		game = Status.open("tharsis", "5");
		// Each pair is a status bar view id and a text that its dialog must show.
		String[][] buttons = {{"status_avatar_container", "Colony age"}, {"status_metal_container", "Metal mine"},
				{"status_oil_container", "Oil extractor"}, {"status_water_container", "Water plant"},
				{"status_energy_container", "Power plant"}, {"status_shield_container", "Shield charge"}};
		for (String[] button : buttons) {
			Host.tap(Host.view(button[0]));
			// Exactly two windows, the game and one dialog, so a dialog left open by an earlier
			// step fails here.
			assertEquals(2, Host.windows().size());
			assertTrue(top(), top().contains(button[1]));
			back();
		}
	}

	static Object soundFlag(String name) throws Exception {
		Object sound = Gos.sf().soundService();
		// The names passed in, music and effects, must match the sound service's declared fields.
		Field field = sound.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(sound);
	}

	@Test
	public void theProfileShowsTheColonyAndItsTogglesAreKeptAndReachTheSound() throws Exception {
		game = Status.open("tharsis", "5");
		openProfile();
		assertTrue(top(), top().startsWith("[tharsis] [Colony age] [just created] [Sector]"));
		// Music starts on for a new colony.
		assertEquals(true, soundFlag("music"));
		// One tap turns each toggle off: music and effects reach the sound service, and alerts is
		// checked only as stored settings.alerts.
		Host.tap(Host.view("dialog_account_music"));
		Host.tap(Host.view("dialog_account_effects"));
		Host.tap(Host.view("dialog_account_alerts"));
		assertEquals(false, soundFlag("music"));
		assertEquals(false, soundFlag("effects"));
		assertEquals("false", stored("settings.alerts"));

		game.finish();
		// After the restart, every toggle's off LED shows the red dot, which proves all three were
		// kept.
		game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		openProfile();
		for (String toggle : new String[]{"music", "effects", "alerts"}) {
			ImageView off = (ImageView) Host.view("dialog_account_" + toggle + "_off");
			assertEquals(toggle, R.drawable.led_dot_on_red, shadowOf(off.getDrawable()).getCreatedFromResId());
		}
	}

	/** In the update dialog, the avatar one step down if asked, and the given colony name, sent. */
	void update(String name, boolean nextAvatar) throws Exception {
		Host.tap(Host.view("dialog_account_update"));
		// avatar_down moves the picker one avatar down, so the saved avatar id differs from 5.
		if (nextAvatar) Host.tap(Host.view("avatar_down"));
		Host.tap(Host.view("register_input_username"));
		// kb_esc is tapped before typing so the new name replaces the prefilled one.
		Host.tap(Host.view("kb_esc"));
		type(name);
		Host.tap(Host.view("button_proceed_img"));
		Host.waitFor(() -> top().contains(string(R.string.msg_data_updated)));
		back();
	}

	@Test
	public void aNewNameAndAvatarShowInTheProfileAndStatusBarAndTooSoonGivesTheHours() throws Exception {
		game = Status.open("tharsis", "5");
		openProfile();
		update("elysium", true);
		assertTrue(Host.texts(), Host.texts().contains("[elysium] [Colony age]"));
		String avatarId = Gos.sf().accountService().getAccount().avatarId;
		assertFalse("5".equals(avatarId));
		ImageView avatar = (ImageView) game.findViewById(R.id.status_avatar);
		// The status bar avatar must be the drawable named av plus the new avatar id.
		assertEquals(game.getResources().getIdentifier("av" + avatarId, "drawable", game.getPackageName()),
				shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// A second update right away is refused with a message giving the hours until the next
		// change is allowed.
		Host.tap(Host.view("dialog_account_update"));
		Host.tap(Host.view("button_proceed_img"));
		Host.waitFor(() -> top().contains("You can change your profile again in "));
	}

	@Test
	public void theUpdateDialogOpenedAgainStillShowsTheStoredAvatar() throws Exception {
		game = Status.open("tharsis", "5");
		openProfile();
		update("elysium", false);
		// Without avatar_down, the stored avatar stays 5.
		assertEquals("5", Gos.sf().accountService().getAccount().avatarId);

		Host.tap(Host.view("dialog_account_update"));
		// Reopened, the dialog's name field is prefilled with the stored name, and its image is
		// av5.
		Host.waitFor(() -> "elysium".equals(((TextView) Host.view("register_input_username")).getText().toString()));
		ImageView avatar = (ImageView) Host.view("avatar");
		assertEquals(R.drawable.av5, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void attachingAnEmailTurnsTheButtonToLogoutAndATakenEmailIsRefused() throws Exception {
		// The first 8 characters of a UUID, with digits and dashes turned to q, give each run an
		// address of letters only.
		String email = "x" + UUID.randomUUID().toString().substring(0, 8).replaceAll("[0-9-]", "q") + "@mars.org";
		game = Status.open("tharsis", "5");
		// A second colony registered with taken plus the address makes that address already used.
		WelcomeTest.registeredColony("taken" + email, "secret");
		openProfile();
		Host.tap(Host.view("dialog_account_register"));
		WelcomeTest.credentials("taken" + email, "other");
		Host.waitFor(() -> top().contains(string(R.string.msg_email_already_registered)));
		back();

		// The form stays open with the password "other" from before; only the email is replaced
		// with the free one.
		Host.tap(Host.view("login_input_email"));
		Host.tap(Host.view("kb_esc"));
		type(email);
		Host.tap(Host.view("login_button_proceed_img"));
		Host.waitFor(() -> top().contains(string(R.string.msg_register_success)));
		back();
		// Once an email is attached, the register button reads account_logout.
		Host.waitFor(() -> top().contains("[" + string(R.string.account_logout) + "]"));
		LoginMessage login = new LoginMessage();
		login.email = email;
		login.password = "other";
		// Signing in with the new email and the password typed earlier must return this colony's
		// own id.
		assertEquals(Status.account.id, AccountResourceConnector.getInstance(game.getResources()).signin(login).account.id);
	}

	@Test
	public void theRatePromptShowsForAnOldUnregisteredColonyNotDismissedLately() throws Exception {
		// A day is 24 * 3600 * 1000 = 86,400,000 ms.
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		Host.server();
		Status.account = Status.newColony("tharsis", "5");
		// The colony is made five days old, which the prompt needs along with no attached email.
		Status.account.created = now - 5 * day;
		Gos.sf().accountService().saveAccount(Status.account);
		// Dismissed 3 days ago, the prompt stays hidden, so only the game window is left after
		// settling.
		Gos.sf().metadataService().save("event:apprating", String.valueOf(now - 3 * day));
		game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.waitFor(() -> Host.texts().contains("[Energy] [60]"));
		settle();
		assertEquals(Host.texts(), 1, Host.windows().size());

		// Dismissed 4 days ago, the prompt shows on the next focus gain, so its gap lies between 3
		// and 4 days.
		Gos.sf().metadataService().save("event:apprating", String.valueOf(now - 4 * day));
		game.onWindowFocusChanged(true);
		Host.waitFor(() -> Host.windows().size() == 2);
		Host.tap(Host.view("rate_dialog_button_cancel_img"));
		long dismissed = Long.parseLong(stored("event:apprating"));
		// Cancel stores the current time as the dismissal, so an immediate focus gain shows
		// nothing.
		assertTrue(dismissed >= now);
		game.onWindowFocusChanged(true);
		settle();
		assertEquals(Host.texts(), 1, Host.windows().size());

		Gos.sf().metadataService().save("event:apprating", String.valueOf(now - 5 * day));
		game.onWindowFocusChanged(true);
		Host.waitFor(() -> Host.windows().size() == 2);
		Host.tap(Host.view("rate_dialog_button_proceed_img"));
		// Proceeding stores "0" and opens the store page for the app's package.
		assertEquals("0", stored("event:apprating"));
		assertEquals("market://details?id=com.lantazo.gos", shadowOf(game).getNextStartedActivity().getDataString());
	}

	/** Lets the io lookups the focus gain started finish. */
	static void settle() throws InterruptedException {
		// The sleep covers the lookups running on other threads, which idle alone does not wait
		// for.
		Thread.sleep(500);
		Host.idle();
	}

	/** The host's part of System.exit: the process would end here; the test records the status instead. */
	static class ExitTrap extends SecurityManager {
		/**
		 * Null until checkExit runs; after that, the status that was passed to System.exit.
		 */
		Integer status;

		/**
		 * Every other permission check passes, so installing this manager changes nothing else.
		 */
		@Override
		public void checkPermission(Permission perm) {}

		@Override
		public void checkExit(int status) {
			this.status = status;
			// The throw keeps System.exit from halting the JVM.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void logoutRemovesTheColonyAccountAndMetadataThenEndsTheProcess() throws Exception {
		game = Status.open("tharsis", "5");
		// Waits until the push token is stored, so that its removal on logout can be checked.
		Host.waitFor(() -> stored("gcmToken") != null);
		openProfile();
		Host.tap(Host.view("dialog_account_register"));
		// An email is attached first, because the register button becomes logout only for a colony
		// with an email.
		WelcomeTest.credentials("logout" + UUID.randomUUID().toString().substring(0, 4).replaceAll("[0-9-]", "q") + "@mars.org", "secret");
		Host.waitFor(() -> top().contains(string(R.string.msg_register_success)));
		back();
		ExitTrap trap = new ExitTrap();
		// Installed only for the logout tap and cleared in finally, so later tests run without it.
		System.setSecurityManager(trap);
		try {
			Host.tap(Host.view("dialog_account_register"));
		} finally {
			System.setSecurityManager(null);
		}
		// Logout exits with status 1 after the account, the colony and the gcmToken value are gone
		// from storage.
		assertEquals(Integer.valueOf(1), trap.status);
		assertNull(new AccountDao(game).getAccount());
		assertNull(new ColonyDao(game).getColony());
		assertNull(stored("gcmToken"));
	}
}
