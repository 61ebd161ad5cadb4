/*
 * Drives the mech bay screen end to end under Robolectric. Each test registers a colony through
 * the app's account connector, then sets its mechs, blueprints, stock, levels and store directly
 * on the test server. It then launches the app from its start and acts through taps, back keys and
 * dialogs. Assertions read both the widgets on screen and the server's slot map, and Host's waits
 * poll until the app's syncs land. colony() must run before openBay(), and store() must also run
 * before openBay() wherever a test swaps the store client.
 */
package com.lantazo.gos.activity.mechs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.core.store.IabException;
import com.lantazo.gos.core.store.IabHelper;
import com.lantazo.gos.core.store.Inventory;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.logic.connector.AccountResourceConnector;
import com.lantazo.gos.logic.service.google.PlayStoreService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.UUID;

import gameserver.ServerSide;

import javax.microedition.khronos.opengles.GL10;

/**
 * The mech bay, opened from the app's start with a colony on the server.
 */
public class MechBayTest extends GosTest {

	/**
	 * Filled by colony(), which saves it through the account service before the app is launched.
	 */
	Account account;
	/**
	 * The activity that openBay() reaches after following the launch; it is null until then, so
	 * text(int) and says() need openBay() first.
	 */
	Main game;

	/**
	 * Starts the test server, registers user "hellas" through the connector and saves the returned
	 * account locally so the app's start finds a colony; every ServerSide call takes the returned
	 * id.
	 */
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
		// Launches the start activity of the main package and follows it to the game activity it
		// opens.
		game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		// Energy 60 is the fresh colony's power output, as ResourcesTest's power panel also shows,
		// so this waits until a sync has filled the status bar before the bay is opened.
		Host.waitFor(() -> "60".equals(text(R.id.status_energy_value)));
		Host.tap(Host.view("button_mechs"));
	}

	String text(int id) {
		return text(game.findViewById(id));
	}

	/**
	 * Static so the dialog and row helpers can read views found outside the activity; a view that
	 * is not a TextView throws ClassCastException.
	 */
	static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	String says(int id) {
		return game.getString(id);
	}

	/** Taps the view and lets the app's background work settle. */
	static void tap(String idName) throws Exception {
		Host.tap(Host.view(idName));
		// A fixed pause before the looper is drained, giving work started off the main thread time
		// to post its results.
		Thread.sleep(300);
		Host.idle();
	}

	/**
	 * Waits until slot 01 shows the mech with its weapon and system parts. The parts' templates
	 * arrive with the start's first sync, after the slot may have been drawn; the user opens the
	 * slot again to see them.
	 */
	void waitForMech(String name) throws Exception {
		waitForMech(name, R.id.mech_weapon_00_label);
	}

	/** The same, until the given weapon cell shows its part too. */
	void waitForMech(String name, int weaponLabel) throws Exception {
		Host.waitFor(() -> {
			// All three must hold: the slot's name, a non-empty weapon label, and a system name
			// other than the placeholder "-". Otherwise the slot is tapped again to redraw it and
			// the wait polls anew.
			if (name.equals(text(R.id.mechs_slot_name)) && !text(weaponLabel).isEmpty()
					&& !"-".equals(text(R.id.sys_00_name))) return true;
			Host.tap(Host.view("mechs_slot01"));
			return false;
		});
	}

	void waitForText(String text) throws Exception {
		Host.waitFor(() -> Host.texts().contains(text));
	}

	/**
	 * Waits until slot 01 is drawn empty: its Attach and Build buttons show once the sync brought
	 * the slot ("Empty slot" is on the screen from the start).
	 */
	void waitForEmptySlot() throws Exception {
		// Polls the Build button's visibility rather than the "Empty slot" text, which is on
		// screen before any sync.
		Host.waitFor(() -> game.findViewById(R.id.mechs_slot_button_build_img).isShown());
	}

	/** Waits until the button's label takes its enabled colour, once the app has checked the lab. */
	static void waitForEnabled(String labelIdName) throws Exception {
		// Only the exact colour "#fddbb4" ends the wait; any other colour keeps it polling.
		Host.waitFor(() -> ((TextView) Host.view(labelIdName)).getCurrentTextColor() == android.graphics.Color.parseColor("#fddbb4"));
	}

	@Test
	public void theBayShowsItsSlotsFromTheSyncAndTheMenuSwitchesThem() throws Exception {
		UUID id = colony();
		// The arguments after the colony id are slot, mech type and level. Type 0 at level 1 in
		// slot 0 reads "Mech 01", and type 4 at level 2 in slot 1 reads "Mech 05" at level 2.
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		ServerSide.giveMech(Host.server, id, 1, 4, 2);
		openBay();
		waitForMech("Mech 01");
		assertEquals("1", text(R.id.mechs_slot_level_value));
		assertEquals("100%", text(R.id.mechs_slot_frame_value));
		assertEquals("16", text(R.id.mech_damage_value));
		assertEquals("10", text(R.id.mech_armor_value));
		assertEquals("+21%", text(R.id.mech_accuracy_value));
		assertEquals("+9%", text(R.id.mech_critical_value));
		assertEquals("W0-1", text(R.id.mech_weapon_00_label));
		assertEquals("S2-1", text(R.id.sys_02_name));
		// Slot 02 holds the level-2 type-4 mech, whose armour of 34 and filled third weapon cell
		// differ from slot 01.
		tap("mechs_slot02");
		Host.waitFor(() -> "Mech 05".equals(text(R.id.mechs_slot_name)));
		assertEquals("2", text(R.id.mechs_slot_level_value));
		assertEquals("W1-1", text(R.id.mech_weapon_02_label));
		assertEquals("34", text(R.id.mech_armor_value));
		tap("mechs_slot01");
		Host.waitFor(() -> "Mech 01".equals(text(R.id.mechs_slot_name)));
	}

	@Test
	public void aMechWhoseBlueprintTheServerLacksStillShowsItsSlot() throws Exception {
		UUID id = colony();
		// one level past the last blueprint the server holds
		ServerSide.giveMech(Host.server, id, 0, 0, 11);
		openBay();
		// waitForMech cannot serve here because the name stays "-" without a blueprint, so the
		// wait keys on the level instead and re-taps the slot until the level arrives.
		Host.waitFor(() -> {
			if ("11".equals(text(R.id.mechs_slot_level_value))) return true;
			Host.tap(Host.view("mechs_slot01"));
			return false;
		});
		assertEquals("-", text(R.id.mechs_slot_name));
		// Passing Host.texts() as the message puts the screen's texts into the failure report.
		assertTrue(Host.texts(), game.findViewById(R.id.mechs_slot_button_detach_img).isShown());
	}

	@Test
	public void anUpgradeRunningOutShowsTheNewLevel() throws Exception {
		UUID id = colony();
		UUID mech = ServerSide.giveMech(Host.server, id, 0, 0, 1);
		// The last two arguments are frame damage and the upgrade time left in milliseconds: no
		// damage here and 10 000 ms to go, which end mirrors on the test's clock.
		ServerSide.setMech(Host.server, id, mech, 0, 10_000);
		long end = System.currentTimeMillis() + 10_000;
		openBay();
		waitForMech("Mech 01");
		assertTrue(game.findViewById(R.id.mechs_slot_upgrade_progress).isShown());
		assertEquals("1", text(R.id.mechs_slot_level_value));
		// the time passes for the server and for the app's countdown alike
		Thread.sleep(end + 1000 - System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Host.waitFor(() -> "2".equals(text(R.id.mechs_slot_level_value)));
		// Armour goes from 10 at level 1 to 14 at level 2, the same value the upgrade dialog
		// previews in upgradeShowsCostsTimeAndNewStatsThenStarts.
		assertEquals("14", text(R.id.mech_armor_value));
		assertFalse(game.findViewById(R.id.mechs_slot_upgrade_progress).isShown());
		assertTrue(Host.texts(), Host.texts().contains(says(R.string.mechs_upgrade)));
		System.out.println("SCREEN " + Host.texts());
	}

	/** The back key on the topmost window. */
	static void back() {
		java.util.List<android.view.View> windows = Host.windows();
		// The last entry of Host.windows() is taken as the topmost, so the dialog opened last
		// receives the key.
		android.view.View top = windows.get(windows.size() - 1);
		// A dialog acts on the back key's up event only after a tracked down event, so both events
		// are sent.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	@Test
	public void detachThenAttachTheFloatingMechAgain() throws Exception {
		UUID id = colony();
		UUID mech = ServerSide.giveMech(Host.server, id, 0, 0, 1);
		openBay();
		waitForMech("Mech 01");
		tap("mechs_slot_button_detach_img");
		tap("mech_detach_dialog_button_proceed_img");
		waitForText(says(R.string.mechs_empty));
		// slots() maps each slot index to the mech id in it, with null for an empty slot; slot 0
		// must be empty after the detach.
		assertEquals(null, ServerSide.slots(Host.server, id).get(0));
		tap("mechs_slot_button_attach_img");
		waitForText("Mech 01");
		tap("mech_attach_dialog_model");
		tap("mech_attach_dialog_button_proceed_img");
		Host.waitFor(() -> "Mech 01".equals(text(R.id.mechs_slot_name)));
		assertEquals(mech, ServerSide.slots(Host.server, id).get(0));
		// Only one window remains, so no dialog is left open over the bay after the attach.
		assertEquals(Host.texts(), 1, Host.windows().size());
	}

	@Test
	public void recyclingTheOnlyFloatingMechLeavesNoneToAttach() throws Exception {
		UUID id = colony();
		// A null slot gives the colony a mech that sits in no slot, so slot 01 is drawn empty and
		// the mech is offered by Attach.
		ServerSide.giveMech(Host.server, id, null, 0, 1);
		openBay();
		waitForEmptySlot();
		tap("mechs_slot_button_attach_img");
		waitForText("Mech 01");
		tap("mech_attach_dialog_model");
		tap("mech_attach_dialog_button_recycle_img");
		waitForText(says(R.string.mechs_recycle_success));
		// Every slot is empty, so the recycled mech sits in none of them.
		assertTrue(ServerSide.slots(Host.server, id).values().stream().allMatch(m -> m == null));
		// Back is pressed once per window stacked over the bay before Attach is tapped again.
		back();
		back();
		tap("mechs_slot_button_attach_img");
		waitForText(says(R.string.mechs_attach_error_no_mechs));
	}

	/** Row i of the list shown in the topmost window, scrolled into view. */
	static android.view.View row(String listIdName, int i) throws Exception {
		android.widget.ListView list = (android.widget.ListView) Host.view(listIdName);
		// Waits until the adapter holds more than i rows and at least one child is laid out, since
		// setSelection would not scroll an empty list.
		Host.waitFor(() -> list.getCount() > i && list.getChildCount() > 0);
		list.setSelection(i);
		// Children are indexed from the first visible position: with i = 5 and rows from 3 onward
		// on screen, child 2 is row 5. The wait repeats until layout puts row i on screen after
		// setSelection.
		Host.waitFor(() -> list.getChildAt(i - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/**
	 * The View overload of the tap helper, for views already found, such as the rows that row()
	 * returns.
	 */
	static void tap(android.view.View view) throws Exception {
		Host.tap(view);
		Thread.sleep(300);
		Host.idle();
	}

	@Test
	public void buildAMechFromACompleteBlueprintIntoTheEmptySlot() throws Exception {
		UUID id = colony();
		// Blueprint 1 is set to 40% complete, so row 1 (Mech 02) is listed as incomplete while row
		// 0 stays buildable.
		ServerSide.setBlueprint(Host.server, id, 1, 40);
		openBay();
		waitForEmptySlot();
		tap("mechs_slot_button_build_img");
		tap(row("mech_build_dialog_list", 1));
		assertTrue(Host.texts(), Host.texts().contains("[Mech 02] [Damage boost] [+5%] [Armor] [15.0] [incomplete] [40%]"));
		tap("mech_build_dialog_button_proceed_img");
		// Proceeding on an incomplete blueprint only shows an info message; back() closes that
		// message and returns to the build list, which is still open.
		waitForText(says(R.string.mechs_incomplete_info));
		back();
		tap(row("mech_build_dialog_list", 0));
		// Row 0's blueprint asks 200 metal. From the start's 500 that leaves 300, which the prefix
		// check at the end accepts even if production has added a few units since.
		assertEquals("200", text(Host.view("mech_build_dialog_metal_value")));
		tap("mech_build_dialog_button_proceed_img");
		Host.waitFor(() -> "Mech 01".equals(text(R.id.mechs_slot_name)));
		assertEquals(Host.texts(), 1, Host.windows().size());
		assertTrue(ServerSide.slots(Host.server, id).get(0) != null);
		Host.waitFor(() -> text(R.id.status_metal_value).startsWith("30"));
	}

	@Test
	public void aBlueprintTheStockCannotPayIsRefused() throws Exception {
		UUID id = colony();
		// Resource 2 drops to 49, below what row 0's blueprint asks, so the server refuses the
		// build and slot 0 stays null.
		ServerSide.setResource(Host.server, id, 2, 49);
		openBay();
		waitForEmptySlot();
		tap("mechs_slot_button_build_img");
		tap(row("mech_build_dialog_list", 0));
		tap("mech_build_dialog_button_proceed_img");
		waitForText(says(R.string.msg_insufficient_resources));
		assertEquals(null, ServerSide.slots(Host.server, id).get(0));
	}

	@Test
	public void theBlueprintsButtonListsTheBlueprintsWithTheirCompletion() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		// Blueprint 2 at 75% appears as row 2, Mech 03, beside Mech 01, which is complete because
		// that mech is already owned.
		ServerSide.setBlueprint(Host.server, id, 2, 75);
		openBay();
		waitForMech("Mech 01");
		tap("mechs_button_blueprints");
		// The row index only makes the wait last until the list holds two rows, before the
		// screen's text is read.
		row("mech_build_dialog_list", 1);
		String shown = Host.texts();
		assertTrue(shown, shown.contains("[Mech 01] [Damage boost] [+0%] [Armor] [10.0] [complete] [100%]"));
		assertTrue(shown, shown.contains("[Mech 03] [Damage boost] [+10%] [Armor] [20.0] [incomplete] [75%]"));
		assertFalse(Host.view("mech_build_dialog_button_proceed").isShown());
		assertFalse(Host.view("mech_build_dialog_metal_container").isShown());
	}

	@Test
	public void theBlueprintsListTakesNoTapWhereTheBuildButtonStood() throws Exception {
		UUID id = colony();
		openBay();
		waitForEmptySlot();
		tap("mechs_slot_button_build_img");
		// Opening the build list once lays out its Build button, before the read-only list is
		// shown in the same place.
		row("mech_build_dialog_list", 0);
		back();
		// the read-only list hides the Build button that the Build list placed
		tap("mechs_button_blueprints");
		tap(row("mech_build_dialog_list", 0));
		tap("mech_build_dialog_button_proceed_img");
		// Tapping the row and the spot where the button stood must not start a build, so metal
		// (resource 0) stays at 500.
		assertEquals(500, ServerSide.resource(Host.server, id, 0));
	}

	@Test
	public void upgradeShowsCostsTimeAndNewStatsThenStarts() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		openBay();
		waitForMech("Mech 01");
		tap("mechs_slot_button_upgrade_img");
		// The level-2 preview shows damage boost +10%, armour 14, twenty minutes, and costs of 280
		// metal, 140 oil and 70 water.
		waitForText("[Damage boost] [+10%] [Armor] [14] [Time] [00:00:20:00] [Metal] [280] [Oil] [140] [Water] [70]");
		tap("mech_upgrade_dialog_button_proceed_img");
		waitForText(says(R.string.msg_mech_upgrade_started));
		back();
		Host.waitFor(() -> game.findViewById(R.id.mechs_slot_upgrade_progress).isShown());
		assertEquals(Host.texts(), 1, Host.windows().size());
		// 500 metal less 280 leaves 220, which is the prefix checked.
		Host.waitFor(() -> text(R.id.status_metal_value).startsWith("22"));
	}

	/** A level-1 mech of the type in slot 01, its frame damaged: the dialog shows the costs, repairs. */
	void repair(int type, long frameDamage, String costs) throws Exception {
		UUID id = colony();
		// giveMech returns the new mech's id, which setMech then damages with no upgrade running.
		ServerSide.setMech(Host.server, id, ServerSide.giveMech(Host.server, id, 0, type, 1), frameDamage, 0);
		openBay();
		// Waiting for the Detach and Repair labels together ensures the damaged frame has synced
		// before the right-hand repair button is tapped.
		waitForText("[Detach] [Repair]");
		tap("mechs_slot_button_repair_right_img");
		waitForText("[Repair cost] " + costs);
		tap("mech_repair_dialog_button_proceed_img");
		waitForText(says(R.string.msg_mech_repaired));
	}

	@Test
	public void repairCostsTheLevelCostsTimesTheDamage() throws Exception {
		// 31 << 10 fills the third five-bit field, so one frame part is fully broken; 0.2 of the
		// level costs 200/100/50 gives 40/20/10.
		repair(0, 31 << 10, "[Metal] [40] [Oil] [20] [Water] [10]");
		back();
		Host.waitFor(() -> "100%".equals(text(R.id.mechs_slot_frame_value)));
		assertTrue(Host.texts(), Host.texts().contains("[Upgrade]"));
		// 500 less 40 metal is 460.
		Host.waitFor(() -> text(R.id.status_metal_value).startsWith("46"));
	}

	@Test
	public void repairChargesTheTruncatedCostsTheDialogShows() throws Exception {
		// both arms 21 of 31 on Mech 05's four frame parts: damage 0.2032 of 400/200/90
		repair(4, 21 | 21 << 5, "[Metal] [81] [Oil] [40] [Water] [18]");
		// 400 × 0.2032 = 81.28 is charged as 81, so 500 less 81 gives 419; oil and water truncate
		// the same way, 40.64 to 40 and 18.288 to 18.
		Host.waitFor(() -> text(R.id.status_metal_value).startsWith("419"));
	}

	@Test
	public void theSlotEnablesRepairOnlyWhenTheStockCoversWhatTheDialogAsks() throws Exception {
		UUID id = colony();
		UUID mech = ServerSide.giveMech(Host.server, id, 0, 0, 1);
		// all three frame parts broken: damage 0.6 of the costs 200/100/50, while upgrading
		ServerSide.setMech(Host.server, id, mech, 31 | 31 << 5 | 31 << 10, 60_000);
		// Metal at 100 falls short of the 120 the repair asks, which is 0.6 × 200.
		ServerSide.setResource(Host.server, id, 0, 100);
		openBay();
		// The frame shows 40%, what is left after a damage of 0.6.
		waitForText("[Frame] [40%]");
		Thread.sleep(300);
		Host.idle();
		TextView repair = (TextView) game.findViewById(R.id.mechs_slot_button_repair_left_txt);
		assertTrue(repair.isShown());
		// "#7e7e7e" is the grey the repair label takes while the stock falls short.
		assertEquals(android.graphics.Color.parseColor("#7e7e7e"), repair.getCurrentTextColor());
		tap("mechs_slot_button_repair_left_img");
		waitForText("[Metal] [120] [Oil] [60] [Water] [30] [" + says(R.string.msg_insufficient_resources));
		// The dialog still opens to show the costs and the shortage, but without its proceed
		// button.
		assertFalse(Host.view("mech_repair_dialog_button_proceed_img").isShown());
	}

	/** A paid store: the stand-in's test seam answers paid for these products. */
	static class PaidStore extends IabHelper {
		/**
		 * A fixed-size list over the constructor's varargs; contains is its only use.
		 */
		final java.util.List<String> paid;

		PaidStore(String... paid) {
			super(RuntimeEnvironment.getApplication(), "");
			this.paid = java.util.Arrays.asList(paid);
		}

		@Override
		protected boolean isPaid(String sku) {
			return paid.contains(sku);
		}
	}

	/** The app's store client becomes this one. */
	static void store(IabHelper store) throws Exception {
		// Reflection reaches the private field client of the PlayStoreService that
		// storeService(null) returns, so the app's purchases and restores go to the given helper.
		// It must run before openBay() so the start uses it.
		java.lang.reflect.Field client = PlayStoreService.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(Gos.sf().storeService(null), store);
	}

	@Test
	public void aSlotIsBuiltWithResourcesWhenTheLabReachesIt() throws Exception {
		UUID id = colony();
		// Building 4 is raised to level 2, which the unlock dialog's header then reads as 02.
		ServerSide.setLevel(Host.server, id, true, 4, 2);
		openBay();
		waitForEmptySlot();
		tap("mechs_slot03");
		assertEquals("02", text(Host.view("mech_unlock_dialog_header_value")));
		waitForEnabled("mech_unlock_dialog_button_build_txt");
		tap("mech_unlock_dialog_button_build_img");
		// Building the slot with resources costs 150 metal, 75 oil and 75 water; 500 less 150
		// metal is 350.
		waitForText("[Metal] [150] [Oil] [75] [Water] [75]");
		tap("mech_unlock_dialog_button_proceed_img");
		Host.waitFor(() -> Host.windows().size() == 1);
		// Slot key 1, the second slot, now exists on the server.
		assertTrue(ServerSide.slots(Host.server, id).containsKey(1));
		tap("mechs_slot02");
		waitForText(says(R.string.mechs_empty));
		Host.waitFor(() -> text(R.id.status_metal_value).startsWith("35"));
	}

	@Test
	public void aSlotPastTheLabLevelCanNeitherBeBuiltNorBought() throws Exception {
		UUID id = colony();
		openBay();
		waitForEmptySlot();
		tap("mechs_slot02");
		tap("mech_unlock_dialog_button_build_img");
		waitForText(game.getString(R.string.tech_dependency, 2));
		back();
		tap("mech_unlock_dialog_button_unlock_img");
		waitForText(game.getString(R.string.tech_dependency, 2));
		// Both buttons refused the slot, so slot 0 is still the only one.
		assertEquals(1, ServerSide.slots(Host.server, id).size());
	}

	@Test
	public void buyingASlotFailsUnpaidAndNoPurchaseIsRestored() throws Exception {
		UUID id = colony();
		ServerSide.setLevel(Host.server, id, true, 4, 3);
		openBay();
		waitForEmptySlot();
		tap("mechs_slot02");
		waitForEnabled("mech_unlock_dialog_button_unlock_txt");
		tap("mech_unlock_dialog_button_unlock_img");
		// No PaidStore is installed, so the app's own client reports the product as unpaid and the
		// purchase error shows.
		waitForText(says(R.string.msg_play_purchase_error));
		assertEquals(1, ServerSide.slots(Host.server, id).size());
	}

	@Test
	public void aPaidSlotIsUnlocked() throws Exception {
		UUID id = colony();
		ServerSide.setLevel(Host.server, id, true, 4, 2);
		// paid now: the store lists no earlier purchase for the start to restore
		store(new PaidStore("slot_01") {
			@Override
			public Inventory queryInventory(boolean details, java.util.List<String> skus) throws IabException {
				return super.queryInventory(details, null);
			}
		});
		openBay();
		waitForEmptySlot();
		tap("mechs_slot02");
		waitForEnabled("mech_unlock_dialog_button_unlock_txt");
		tap("mech_unlock_dialog_button_unlock_img");
		Host.waitFor(() -> Host.windows().size() == 1);
		// Slots 0 and 1 both exist after the purchase.
		assertEquals("[0, 1]", ServerSide.slots(Host.server, id).keySet().toString());
		tap("mechs_slot02");
		waitForText(says(R.string.mechs_empty));
		assertEquals(Host.texts(), 1, Host.windows().size());
	}

	@Test
	public void aSecondBayBoughtBeforeIsRestoredAtTheStart() throws Exception {
		UUID id = colony();
		// Without the override, the start's restore finds the paid slot_01 and creates slot 1
		// before the bay is used.
		store(new PaidStore("slot_01"));
		openBay();
		waitForEnabled("mechs_button_slot02_txt");
		assertEquals("[0, 1]", ServerSide.slots(Host.server, id).keySet().toString());
		tap("mechs_slot02");
		assertEquals(Host.texts(), 1, Host.windows().size());
	}

	@Test
	public void fitAWeaponWithItsDamageDifferenceAndMissLackingDependencies() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		openBay();
		waitForMech("Mech 01");
		tap("mech_weapon_00");
		// The first tap selects the cell, as the drawing test shows; the second tap opens its
		// list.
		tap("mech_weapon_00");
		row("mech_weapons_dialog_list", 1);
		// The difference column compares each weapon with the fitted W0-1: W0-2's 12 damage less 8
		// gives +4.
		assertTrue(Host.texts(), Host.texts().contains("[W0-1] [Damage] [8] [+0] [blueprint] [W0-2] [Damage] [12] [+4] [blueprint]"));
		tap(row("mech_weapons_dialog_list", 1));
		waitForText("[Metal] [60] [Oil] [30] [Water] [15]");
		tap("mech_weapons_dialog_button_proceed_img");
		Host.waitFor(() -> "W0-2".equals(text(R.id.mech_weapon_00_label)));
		// The mech's damage rises by the same 4, from 16 to 20.
		assertEquals("20", text(R.id.mech_damage_value));
		tap("mech_weapon_01");
		tap("mech_weapon_01");
		tap(row("mech_weapons_dialog_list", 2));
		tap("mech_weapons_dialog_button_proceed_img");
		// W0-3 in row 2 asks for mech level 2 and technology 9 at level 1, which the level-1 mech
		// lacks, so both dependency messages show and the cell keeps W0-1.
		waitForText(game.getString(R.string.mechs_level_dependency, 2));
		waitForText(game.getString(R.string.tech_9_dependency, 1));
		assertEquals("W0-1", text(R.id.mech_weapon_01_label));
	}

	@Test
	public void eachWeaponCellShowsAndOpensItsOwnList() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 4, 1);
		openBay();
		// The wait checks cell 02's label, where Mech 05's weapon shows.
		waitForMech("Mech 05", R.id.mech_weapon_02_label);
		tap("mech_weapon_02");
		tap("mech_weapon_02");
		row("mech_weapons_dialog_list", 0);
		assertTrue(Host.texts(), Host.texts().contains("[W1-1] [Damage] [16] [+0] [blueprint]"));
	}

	@Test
	public void fitASystemWithItsStatDifferences() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 1);
		openBay();
		waitForMech("Mech 01");
		tap("sys_00");
		tap("sys_00");
		tap(row("mech_systems_dialog_list", 1));
		// S0-2 adds 5% accuracy and 2% crit over S0-1.
		waitForText("[S0-2] [Accuracy] [10%] [+5%] [Crit] [4%] [+2%]");
		tap("mech_systems_dialog_button_proceed_img");
		Host.waitFor(() -> "S0-2".equals(text(R.id.sys_00_name)));
		// The mech's +21% and +9% become +26% and +11%.
		assertEquals("+26%", text(R.id.mech_accuracy_value));
		assertEquals("+11%", text(R.id.mech_critical_value));
	}

	@Test
	public void aDependencyTheServerFindsUnmetIsShownAsSuch() throws Exception {
		UUID id = colony();
		ServerSide.giveMech(Host.server, id, 0, 0, 2);
		// Technology 9 at level 1 lets the app's synced data allow W0-3; after the bay opens, the
		// server drops it to 0, so only the server's check fails.
		ServerSide.setLevel(Host.server, id, false, 9, 1);
		openBay();
		waitForMech("Mech 01");
		ServerSide.setLevel(Host.server, id, false, 9, 0);
		tap("mech_weapon_00");
		tap("mech_weapon_00");
		tap(row("mech_weapons_dialog_list", 2));
		tap("mech_weapons_dialog_button_proceed_img");
		waitForText(says(R.string.msg_dependency_check_failed));
		Thread.sleep(300);
		Host.idle();
		// The refusal must show as a failed check, not as a connection error.
		assertFalse(Host.texts().contains(says(R.string.msg_cant_connect)));
		assertEquals("W0-1", text(R.id.mech_weapon_00_label));
	}

	/** The line colours of one frame the renderer draws, through a GL10 that draws nothing. */
	static java.util.List<String> drawFrame(android.opengl.GLSurfaceView view) throws Exception {
		// GLSurfaceView keeps its renderer in the private field mRenderer; reading it lets the
		// test call the renderer directly without a GL context.
		java.lang.reflect.Field field = android.opengl.GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		android.opengl.GLSurfaceView.Renderer renderer = (android.opengl.GLSurfaceView.Renderer) field.get(view);
		java.util.List<String> colours = new java.util.ArrayList<>();
		// Every GL10 call lands in this handler and returns null; only glColor4f is recorded, as
		// its red, green and blue arguments joined by commas.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glColor4f")) colours.add(args[0] + "," + args[1] + "," + args[2]);
			return null;
		});
		// The renderer is created, sized and drawn in the same order GLSurfaceView calls these
		// three methods.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 240);
		renderer.onDrawFrame(gl);
		return colours;
	}

	@Test
	public void theShownMechIsDrawnColouredByDamageAndTheTappedPartSelected() throws Exception {
		UUID id = colony();
		UUID mech = ServerSide.giveMech(Host.server, id, 0, 0, 1);
		// hand_left 5 (yellow), hull 25 (red), the rest undamaged (green)
		ServerSide.setMech(Host.server, id, mech, 5 | 25 << 10, 0);
		openBay();
		waitForMech("Mech 01");
		android.opengl.GLSurfaceView view = (android.opengl.GLSurfaceView) game.findViewById(R.id.mechs_slot_glview);
		java.util.List<String> colours = drawFrame(view);
		assertTrue(colours.contains("0.9,0.2,0.08"));
		assertTrue(colours.contains("0.75,0.75,0.05"));
		assertTrue(colours.contains("0.0,0.5,0.0"));
		tap("mech_weapon_00");
		colours = drawFrame(view);
		// Removing every 0.15 grey leaves a single green, so after the tap only the selected part
		// keeps its damage colour.
		colours.removeIf(c -> c.equals("0.15,0.15,0.15"));
		assertEquals("[0.0,0.5,0.0]", colours.toString());
	}
}
