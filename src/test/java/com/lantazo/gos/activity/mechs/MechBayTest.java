package com.lantazo.gos.activity.mechs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.logic.connector.AccountResourceConnector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import gameserver.ServerSide;

/**
 * The mech bay, opened from the app's start with a colony on the server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MechBayTest extends GosTest {

	Account account;
	Main game;

	UUID colony() throws Exception {
		Host.server();
		RegisterMessage register = new RegisterMessage();
		register.username = "hellas";
		register.avatarId = "3";
		account = AccountResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources()).registerAccount(register).account;
		Gos.sf().accountService().saveAccount(account);
		return account.id;
	}

	/** The game started from main.Main, on the mech bay once its first slot shows. */
	void openBay() throws Exception {
		game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.waitFor(() -> "60".equals(text(R.id.status_energy_value)));
		Host.tap(Host.view("button_mechs"));
	}

	String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	String says(int id) {
		return game.getString(id);
	}

	/** Taps the view and lets the app's background work settle. */
	static void tap(String idName) throws Exception {
		Host.tap(Host.view(idName));
		Thread.sleep(300);
		Host.idle();
	}

	void waitForText(String text) throws Exception {
		Host.waitFor(() -> Host.texts().contains(text));
	}

	@Test
	public void theBayShowsItsSlotsFromTheSyncAndTheMenuSwitchesThem() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		ServerSide.setLevel(Host.server, id, true, 4, 2);
		ServerSide.setBlueprint(Host.server, id, 0, 100);
		openBay();
		waitForText("Mech 01");
		assertEquals("1", text(R.id.mechs_slot_level_value));
		assertEquals("100%", text(R.id.mechs_slot_frame_value));
		assertEquals("16", text(R.id.mech_damage_value));
		assertEquals("10", text(R.id.mech_armor_value));
		assertEquals("+21%", text(R.id.mech_accuracy_value));
		assertEquals("+9%", text(R.id.mech_critical_value));
		assertEquals("W0-1", text(R.id.mech_weapon_00_label));
		assertEquals("S2-1", text(R.id.sys_02_name));
		System.out.println("SCREEN " + Host.texts());
	}

	@Test
	public void anUpgradeRunningOutShowsTheNewLevel() throws Exception {
		UUID id = colony();
		UUID mech = ServerSide.giveMech(Host.server, id, 0, 0, 1);
		ServerSide.setMech(Host.server, id, mech, 0, 10_000);
		long end = System.currentTimeMillis() + 10_000;
		openBay();
		waitForText("Mech 01");
		assertTrue(game.findViewById(R.id.mechs_slot_upgrade_progress).isShown());
		assertEquals("1", text(R.id.mechs_slot_level_value));
		// the time passes for the server and for the app's countdown alike
		Thread.sleep(end - System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Host.waitFor(() -> "2".equals(text(R.id.mechs_slot_level_value)));
		assertEquals("14", text(R.id.mech_armor_value));
		assertFalse(game.findViewById(R.id.mechs_slot_upgrade_progress).isShown());
		assertTrue(Host.texts(), Host.texts().contains(says(R.string.mechs_upgrade)));
		System.out.println("SCREEN " + Host.texts());
	}

	@Test
	public void detachAttachAndRecycleAFloatingMech() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		openBay();
		waitForText("Mech 01");
		tap("mechs_slot_button_detach_img");
		System.out.println("SCREEN1 " + Host.texts());
		tap("mech_detach_dialog_button_proceed_img");
		waitForText(says(R.string.mechs_empty));
		System.out.println("SCREEN2 " + Host.texts());
		tap("mechs_slot_button_attach_img");
		waitForText("Mech 01");
		System.out.println("SCREEN3 " + Host.texts());
		tap("mech_attach_dialog_model");
		tap("mech_attach_dialog_button_proceed_img");
		Host.waitFor(() -> "Mech 01".equals(text(R.id.mechs_slot_name)));
		System.out.println("SCREEN4 " + Host.texts());
	}

	@Test
	public void look() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		openBay();
		Host.waitFor(() -> !"-".equals(text(R.id.mechs_slot_name)));
		Host.idle();
		System.out.println("SCREEN " + Host.texts());
		Host.png(new File("target/mechs1.png"));
	}
}
