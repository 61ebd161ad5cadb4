package com.lantazo.gos.activity.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.ColonyTest;
import com.lantazo.gos.logic.connector.ColonyResourceConnector;
import com.lantazo.gos.logic.service.game.ColonyDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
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
		// opened again during the research, the dialog shows it
		back();
		tapFor("tech_01", string(R.string.tech_1_description));
		Host.waitFor(() -> Host.view("dialog_tech_upgrade_progress").isShown());
		assertTrue(Host.texts(), Host.texts().contains("[Level] [0]"));

		pass(Duration.ofMinutes(5));
		Host.waitFor(() -> Host.texts().contains("[Level] [1]") && !Host.view("dialog_tech_upgrade_progress").isShown());
		// the server has ended it too; the sync on the return to the game brings the next template
		ServerSide.setLevel(Host.server, colony.id, false, 1, 1);
		Host.reopen(game);
		Host.waitFor(() -> new ColonyDao(game).getTechnologyTemplate(1, 2) != null);
		back();
		tapFor("tech_01", string(R.string.tech_1_description));
		Host.waitFor(() -> Host.view("dialog_tech_button_upgrade_img").isShown());
		assertTrue(Host.texts(), Host.texts().contains("[Level] [1]"));
	}

	@Test
	public void theLabUpgradeShowsItsWaterCostAndEndsOneLevelUp() throws Exception {
		register();
		open();
		openTech();
		// the lab's button turns green once the next level's template and the stock are stored
		Host.waitFor(() -> ((TextView) game.findViewById(R.id.tech_lab_button_upgrade_txt)).getCurrentTextColor() == Color.parseColor("#a0f619"));
		tapFor("tech_lab_button_upgrade_img", "00:00:04:00");
		assertTrue(Host.texts(), Host.texts().contains("[Metal] [130] [Oil] [65] [Water] [65] [Time] [00:00:04:00]"));
		tapFor("research_lab_upgrade_dialog_button_proceed_img", string(R.string.msg_upgrade_started));
		back();
		assertEquals("235", text("status_water_value"));
		assertTrue(shown("tech_lab_upgrade_progress"));
		pass(Duration.ofMinutes(4));
		assertEquals("2", text("tech_lab_level_value"));
		Host.waitFor(() -> shown("tech_lab_button_upgrade_img"));
	}

	@Test
	public void cellsUnlockByLabLevelAndLockedOnesSayWhy() throws Exception {
		register();
		ServerSide.setLevel(Host.server, colony.id, true, 4, 2);
		open();
		openTech();
		Host.waitFor(() -> !shown("tech_07_overlay"));
		assertTrue(shown("tech_00_overlay") && shown("tech_08_overlay") && shown("tech_12_overlay"));
		tapFor("tech_08", "TechLab at level 3 required.");
		back();
		tapFor("tech_12", string(R.string.msg_not_implemented));
	}

	/** At lab level 3 two researches may run at once. */
	@Test
	public void researchSlotsFollowTheLabLevel() throws Exception {
		register();
		ServerSide.setLevel(Host.server, colony.id, true, 4, 3);
		ColonyResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources()).upgradeTechnology(colony.id, 1);
		open();
		openTech();
		// the grid shows the names; the dialog's description shows once the template is stored
		tapFor("tech_02", string(R.string.tech_2_description));
		tapFor("dialog_tech_button_upgrade_img", "00:00:05:00");
		tapFor("tech_upgrade_dialog_button_proceed_img", string(R.string.msg_research_started));
		back();
		back();
		tapFor("tech_03", string(R.string.tech_3_description));
		// nothing on the screen tells when the dialog has counted the running researches
		Host.waitFor(() -> busy(ShadowDialog.getLatestDialog()));
		tapFor("dialog_tech_button_upgrade_img", string(R.string.msg_technology_busy));
	}

	static boolean busy(Dialog dialog) {
		try {
			Field busy = dialog.getClass().getDeclaredField("busy");
			busy.setAccessible(true);
			return busy.getBoolean(dialog);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The info dialog measures its Research button once, so a description of fewer lines must not
	 * move it. Native graphics wrap the text as a device does: with large fonts Scavenger's
	 * description takes three lines and Spy drone's two.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xxhdpi")
	public void researchButtonStaysWhereItWasMeasuredWhateverTheDescription() throws Exception {
		RuntimeEnvironment.setFontScale(1.3f);
		try {
			register();
			open();
			openTech();
			tapFor("tech_01", string(R.string.tech_1_description));
			tapFor("dialog_tech_button_upgrade_img", "00:00:05:00");
			back();
			back();
			tapFor("tech_02", string(R.string.tech_2_description));
			pass(Duration.ofMillis(100));
			// a finger on the button's upper part
			View button = Host.view("dialog_tech_button_upgrade_img");
			int[] xy = new int[2];
			button.getLocationInWindow(xy);
			Host.tap(button.getRootView(), xy[0] + button.getWidth() / 2f, xy[1] + button.getHeight() / 8f);
			Host.waitFor(() -> Host.texts().contains("[Metal] [150] [Oil] [75] [Water] [75]"));
		} finally {
			// this sandbox (native graphics) has a Host of its own: a server started here would keep the port from the others
			if (Host.server != null) {
				Host.server.stop();
				Host.server = null;
			}
		}
	}
}
