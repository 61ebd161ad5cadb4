package com.lantazo.gos.activity.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.ColonyTest;

import org.junit.Test;

import java.time.Duration;

import gameserver.ServerSide;

/**
 * The tech view: the tech lab and research, from the app's start.
 */
public class TechTest extends ColonyTest {

	void openTech() throws Exception {
		Host.tap(Host.view("button_tech"));
		Host.waitFor(() -> !shown("tech_01_overlay"));
	}

	@Test
	public void researchShowsCostsRunsInTheInfoDialogAndEndsOneLevelUp() throws Exception {
		register();
		open();
		openTech();
		tapFor("tech_01", "Scavenger drones");
		assertTrue(Host.texts(), Host.texts().contains("[Scavenger] [Scavenger drones. Explore sites and wrecks and bring resources home.] [Level] [0]"));
		tapFor("dialog_tech_button_upgrade_img", "00:00:05:00");
		assertTrue(Host.texts(), Host.texts().contains("[Metal] [125] [Oil] [63] [Water] [63] [Time] [00:00:05:00]"));
		tapFor("tech_upgrade_dialog_button_proceed_img", string(R.string.msg_research_started));
		back();
		Host.waitFor(() -> Host.view("dialog_tech_upgrade_progress").isShown());
		assertEquals("375", text("status_metal_value"));
		assertTrue(shown("tech_01_progress_container"));

		pass(Duration.ofMinutes(5));
		Host.waitFor(() -> Host.view("dialog_tech_button_upgrade_img").isShown());
		assertTrue(Host.texts(), Host.texts().contains("[Level] [1]"));
		assertFalse(Host.view("dialog_tech_upgrade_progress").isShown());
	}
}
