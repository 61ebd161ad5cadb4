package com.lantazo.gos.activity.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.logic.connector.ColonyResourceConnector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import gameserver.ServerSide;

/**
 * The resources view: building panels, upgrades and their dialogs, from the app's start.
 */
public class ResourcesTest extends ColonyTest {

	boolean enabled(String panel) {
		ImageView img = (ImageView) game.findViewById(id("resources_" + panel + "_button_upgrade_img"));
		return shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.mainmenu_button_green_bg_disabled;
	}

	void openResources() throws Exception {
		Host.tap(Host.view("button_resources"));
		Host.waitFor(() -> enabled("power"));
	}

	@Test
	public void thePanelsShowLevelStockProductionEnergyAndAnOpenUpgrade() throws Exception {
		register();
		open();
		openResources();
		assertTrue(Host.texts(), Host.texts().contains("[Metal mine] [Level] [1] [Metal] [500] [Production] [30] [/h] [Energy use] [10] [Upgrade]"));
		assertTrue(Host.texts().contains("[Water plant] [Level] [1] [Water] [300] [Production] [25] [/h] [Energy use] [8] [Upgrade]"));
		assertTrue(Host.texts().contains("[Power plant] [Level] [1] [Output] [60] [Utilisation] [Upgrade]"));
		assertTrue(enabled("metal") && enabled("oil") && enabled("water"));
	}

	@Test
	public void anUpgradePaysItsCostsRunsABarAndEndsOneLevelUp() throws Exception {
		register();
		open();
		openResources();
		tapFor("resources_metal_button_upgrade_img", "00:00:04:00");
		assertTrue(Host.texts(), Host.texts().contains("[Metal] [78] [Oil] [20] [Time] [00:00:04:00] [After the upgrade] [Production] [66] [Energy use] [22]"));
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		back();
		assertEquals(1, Host.windows().size());
		assertEquals("422", text("resources_metal_raw_value"));
		assertEquals("422", text("status_metal_value"));
		assertTrue(shown("resources_metal_upgrade_progress"));
		assertFalse(shown("resources_metal_button_upgrade_img"));

		pass(Duration.ofMinutes(4));
		assertEquals("2", text("resources_metal_level_value"));
		Host.waitFor(() -> "66".equals(text("resources_metal_production_value")));
		assertFalse(shown("resources_metal_upgrade_progress"));
		assertTrue(shown("resources_metal_button_upgrade_img"));
	}

	/** The panel and the status bar's metal dialog each run a bar on the one building they share. */
	@Test
	public void aFinishedUpgradeAddsOneLevelThoughTwoPanelsShareTheBuilding() throws Exception {
		register();
		ServerSide.setLevel(Host.server, colony.id, false, 0, 29);
		ServerSide.setLevel(Host.server, colony.id, false, 3, 29);
		for (int r = 0; r < 3; r++) ServerSide.setResource(Host.server, colony.id, r, 500000);
		open();
		openResources();
		tapFor("resources_metal_button_upgrade_img", "00:15:00:00");
		tapFor("resources_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		back();
		pass(Duration.ofHours(15));
		assertEquals("30", text("resources_metal_level_value"));
	}
}
