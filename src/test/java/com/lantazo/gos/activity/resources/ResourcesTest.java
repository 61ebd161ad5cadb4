/*
 * Tests the resources screen and the status bar's building dialogs from the app's start, on top of
 * ColonyTest's register() and open(). Each test shapes the colony on the server first, then taps
 * panels and the upgrade and proceed buttons, and reads texts and visibility. pass() advances the
 * main looper's clock so upgrade countdowns run out without real waiting. Some tests reach past
 * the screen: an EventBus subscriber counts building updates, the alarm shadow yields the
 * scheduled broadcast, and the sync service is forced to refresh.
 */
package com.lantazo.gos.activity.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.core.rx.NoopSubscriber;
import com.lantazo.gos.logic.connector.ColonyResourceConnector;
import com.lantazo.gos.logic.service.game.ColonyService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import gameserver.ServerSide;

/**
 * The resources view: building panels, upgrades and their dialogs, from the app's start.
 */
public class ResourcesTest extends ColonyTest {

	/**
	 * The upgrade button counts as enabled when its image comes from any resource other than the
	 * disabled green background.
	 */
	boolean enabled(String panel) {
		ImageView img = (ImageView) game.findViewById(id("resources_" + panel + "_button_upgrade_img"));
		return shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.mainmenu_button_green_bg_disabled;
	}

	void openResources() throws Exception {
		Host.tap(Host.view("button_resources"));
		// The panels show "-" until data arrives, so the wait ends once no "[-]" entry is left
		// among the screen texts.
		Host.waitFor(() -> !Host.texts().contains("[-]"));
	}

	@Test
	public void thePanelsShowLevelStockProductionEnergyAndAnOpenUpgrade() throws Exception {
		register();
		open();
		openResources();
		assertTrue(Host.texts(), Host.texts().contains("[Metal mine] [Level] [1] [Metal] [500] [Production] [30] [/h] [Energy use] [10] [Upgrade]"));
		assertTrue(Host.texts().contains("[Water plant] [Level] [1] [Water] [300] [Production] [25] [/h] [Energy use] [8] [Upgrade]"));
		assertTrue(Host.texts().contains("[Power plant] [Level] [1] [Output] [60] [Utilisation] [Upgrade]"));
		// The buttons turn enabled only once the app has checked the costs, so this waits rather
		// than asserting once.
		Host.waitFor(() -> enabled("metal") && enabled("oil") && enabled("water") && enabled("power"));
	}

	@Test
	public void anUpgradePaysItsCostsRunsABarAndEndsOneLevelUp() throws Exception {
		register();
		open();
		openResources();
		tapFor("resources_metal_button_upgrade_img", "00:00:04:00");
		// The metal mine's next level costs 78 metal and 20 oil, and raises production from 30 to
		// 66 and energy use from 10 to 22.
		assertTrue(Host.texts(), Host.texts().contains("[Metal] [78] [Oil] [20] [Time] [00:00:04:00] [After the upgrade] [Production] [66] [Energy use] [22]"));
		MetalUpgrading upgrading = new MetalUpgrading();
		EventBus.getDefault().register(upgrading);
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		back();
		assertEquals(1, Host.windows().size());
		// 500 less 78 is 422, shown on the panel and the status bar alike.
		assertEquals("422", text("resources_metal_raw_value"));
		assertEquals("422", text("status_metal_value"));
		assertTrue(shown("resources_metal_upgrade_progress"));
		assertFalse(shown("resources_metal_button_upgrade_img"));
		// The template after the new level, fetched when the upgrade began, makes each of the two
		// metal panels reload the building and post it again: level 1, the whole time left. A
		// user's four minutes let that land long before the end. pass() moves the looper's clock
		// but not System.currentTimeMillis, so a reload landing after it would show a new bar.
		// Three updates: the upgrade's own and the two reloads.
		Host.waitFor(() -> upgrading.updates.get() >= 3);
		// Unregistered before time passes, so later updates are not counted.
		EventBus.getDefault().unregister(upgrading);

		// Four minutes of looper time run out the countdown that started at 00:00:04:00.
		pass(Duration.ofMinutes(4));
		assertEquals("2", text("resources_metal_level_value"));
		Host.waitFor(() -> "66".equals(text("resources_metal_production_value")));
		assertFalse(shown("resources_metal_upgrade_progress"));
		// the button shows once the template after the new level, fetched when the upgrade began, is stored
		Host.waitFor(() -> shown("resources_metal_button_upgrade_img"));
	}

	/** Counts the metal mine's updates, delivered on the main thread, that still have time left. */
	public static class MetalUpgrading {
		final AtomicInteger updates = new AtomicInteger();

		public void onEventMainThread(ColonyService.BuildingUpdate update) {
			// Type 0 is the metal mine; updates with no time left, such as the finishing one, are
			// not counted.
			if (update.getPayload().type == 0 && update.getPayload().upgradeTimeLeft > 0) updates.incrementAndGet();
		}
	}

	/** The panel and the status bar's metal dialog each run a bar on the one building they share. */
	@Test
	public void aFinishedUpgradeAddsOneLevelThoughTwoPanelsShareTheBuilding() throws Exception {
		register();
		// Buildings 0 and 3 go to level 29 and all three resources to 500000, so the upgrade to
		// level 30 is affordable.
		ServerSide.setLevel(Host.server, colony.id, true, 0, 29);
		ServerSide.setLevel(Host.server, colony.id, true, 3, 29);
		for (int r = 0; r < 3; r++) ServerSide.setResource(Host.server, colony.id, r, 500000);
		open();
		openResources();
		tapFor("resources_metal_button_upgrade_img", "00:15:00:00");
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		back();
		pass(Duration.ofHours(15));
		// Level 30, not 31: the two bars on the one building add only a single level.
		assertEquals("30", text("resources_metal_level_value"));
	}

	@Test
	public void anUpgradeIsOfferedOnlyWhenTheNextLevelIsAffordable() throws Exception {
		register();
		// Resource 1 at 25 still covers the metal mine's 20 oil, but no other panel's upgrade.
		ServerSide.setResource(Host.server, colony.id, 1, 25);
		open();
		openResources();
		Host.waitFor(() -> enabled("metal") && !(enabled("oil") || enabled("water") || enabled("power")));
		tapFor("resources_oil_button_upgrade_img", string(R.string.msg_insufficient_resources));
		assertFalse(Host.view("resources_upgrade_dialog_button_proceed_img").isShown());
	}

	@Test
	public void belowEightyPercentOutputProductionIsRedAndNoUpgradeIsOffered() throws Exception {
		register();
		// The metal mine at level 5 produces 122; the other panels must then show their production
		// in red and offer no upgrade.
		ServerSide.setLevel(Host.server, colony.id, true, 0, 5);
		open();
		openResources();
		Host.waitFor(() -> "122".equals(text("resources_metal_production_value")));
		assertEquals(game.getResources().getColor(R.color.red2), ((TextView) game.findViewById(id("resources_oil_production_value"))).getCurrentTextColor());
		Host.waitFor(() -> !(enabled("oil") || enabled("water") || enabled("power")));
		// The message resource is trimmed before matching, so whitespace around it does not break
		// the search.
		tapFor("resources_water_button_upgrade_img", string(R.string.msg_insufficient_energy).trim());
		assertFalse(Host.texts().contains(string(R.string.msg_insufficient_resources)));
		assertFalse(Host.view("resources_upgrade_dialog_button_proceed_img").isShown());
	}

	/** The server refuses what the app last synced as possible: the stock was spent, or an upgrade started elsewhere. */
	@Test
	public void theServersRefusalsShowTheirMessages() throws Exception {
		register();
		open();
		openResources();
		// The server's metal drops to 10 after the app synced 500, so the dialog still offers the
		// upgrade and only the server refuses.
		ServerSide.setResource(Host.server, colony.id, 0, 10);
		tapFor("resources_metal_button_upgrade_img", "00:00:04:00");
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_insufficient_resources));
		back();
		ServerSide.setResource(Host.server, colony.id, 0, 1000);
		// Starting the upgrade through the connector, outside the app's screen, makes the second
		// proceed hit an upgrade that is already running.
		ColonyResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources()).upgradeBuilding(colony.id, 0);
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_already_in_progress));
		// Neither refusal changed the stock the app shows.
		assertEquals("500", text("resources_metal_raw_value"));
	}

	@Test
	public void theBodyShowsTheBuildingsDescription() throws Exception {
		register();
		open();
		openResources();
		tapFor("resources_water_body", string(R.string.building_2_description));
	}

	@Test
	public void theBarShowsTheTimeLeftAndPercent() throws Exception {
		register();
		open();
		openResources();
		tapFor("resources_metal_button_upgrade_img", "00:00:04:00");
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		back();
		pass(Duration.ofMinutes(1));
		tapFor("resources_metal_upgrade_progress", string(R.string.msg_facility_upgrading));
		// One of four minutes passed gives 25%.
		assertTrue(Host.texts(), Host.texts().contains("[00:00:02:5") && Host.texts().contains("[25%]"));
	}

	@Test
	public void theUtilisationDialogShowsEachBuildingsShareOfThePower() throws Exception {
		register();
		open();
		openResources();
		tapFor("resources_power_utilisation", "75 %");
		View metal = Host.view("utilisation_dialog_metal_bar");
		// The metal bar's share of its row should match its energy use of 10 out of the plant's
		// output of 60, within 0.02.
		assertEquals(10 / 60f, metal.getLayoutParams().width / (float) Host.view("utilisation_dialog_metal").getWidth(), 0.02);
	}

	@Test
	public void aFinishedUpgradeRaisesItsScheduledNotification() throws Exception {
		register();
		open();
		openResources();
		tapFor("resources_metal_button_upgrade_img", "00:00:04:00");
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		Host.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		// The alarm is due four minutes, 240000 ms, after the upgrade began, less whatever time
		// has gone by since.
		long in = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(in > 230000 && in <= 240000);
		// the host fires the alarm: its broadcast goes to the receiver the manifest names
		Intent broadcast = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		for (ResolveInfo receiver : game.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(game, broadcast);
		}
		Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100001);
		View content = shown.contentView.apply(game, null);
		assertEquals("Metal mine", ((TextView) content.findViewById(R.id.building_name)).getText().toString());
		assertEquals("2", ((TextView) content.findViewById(R.id.building_level_value)).getText().toString());
		// The delta is the production gained: 66 less 30.
		assertEquals("+36", ((TextView) content.findViewById(R.id.building_output_delta)).getText().toString());
	}

	@Test
	public void theStatusBarsEnergyDialogUpgradesThePowerPlant() throws Exception {
		register();
		open();
		tapFor("status_energy_container", "Utilisation");
		tapFor("dialog_resources_power_button_upgrade_img", "00:00:04:00");
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		back();
		assertTrue(Host.view("dialog_resources_power_upgrade_progress").isShown());
		assertTrue(shown("resources_power_upgrade_progress"));
		assertEquals("402", text("status_metal_value"));
		pass(Duration.ofMinutes(4));
		// The dialog's own level reads 2 once four minutes pass; the resources screen, opened
		// afterwards, must agree.
		assertEquals("2", ((TextView) Host.view("dialog_resources_power_level_value")).getText().toString());
		openResources();
		assertEquals("2", text("resources_power_level_value"));
	}

	@Test
	public void aForcedRefreshShowsTheServersStockEverywhere() throws Exception {
		register();
		open();
		openResources();
		ServerSide.setResource(Host.server, colony.id, 2, 4321);
		// NoopSubscriber starts the refresh without handling its result; the new stock must then
		// reach both the panel and the status bar.
		Gos.sf().syncService().forceSyncResources().subscribe(new NoopSubscriber());
		// The stock is shown with a space between thousands.
		Host.waitFor(() -> "4 321".equals(text("resources_water_raw_value")));
		assertEquals("4 321", text("status_water_value"));
	}

	@Test
	public void theShieldTurnsOnAndOffAndThenCharges() throws Exception {
		register();
		// false selects a technology: technology 5 at level 1 lets the shield turn on, which the
		// next test shows failing without it.
		ServerSide.setLevel(Host.server, colony.id, false, 5, 1);
		open();
		tapFor("status_shield_container", "turn on");
		tapFor("dialog_resources_shield_button_upgrade_img", "turn off");
		tapFor("dialog_resources_shield_button_upgrade_img", "turn on");
		// Turning the shield on again right after turning it off reports that it is charging.
		tapFor("dialog_resources_shield_button_upgrade_img", string(R.string.msg_shield_charging));
	}

	@Test
	public void aShieldWithoutItsTechnologyStaysOff() throws Exception {
		register();
		open();
		tapFor("status_shield_container", "turn on");
		tapFor("dialog_resources_shield_button_upgrade_img", string(R.string.msg_insufficient_shield));
	}
}
