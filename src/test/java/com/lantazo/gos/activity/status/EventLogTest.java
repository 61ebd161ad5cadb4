/*
 * Checks the colony event log on the status view. Each test has the server record one event
 * between a home colony and an enemy colony, then launches the game as home. It finds the log row
 * by its message string, taps it, and reads the opened dialog from the last line of Host's text
 * dump. Rows are found by scrolling the ListView index by index, because only rows laid out on
 * screen exist as child views. Unread LEDs, the warning banner and avatars are checked through
 * view visibility and drawable resource ids.
 */
package com.lantazo.gos.activity.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.game.message.sector.SendAttackMessage;
import com.lantazo.gos.logic.connector.SectorResourceConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import gameserver.ServerSide;

/**
 * The colony log on the status view: its rows, their unread LEDs and the dialog each kind opens.
 */
public class EventLogTest extends GosTest {

	/**
	 * Set only after the server state is prepared, because the log is loaded when the game
	 * launches.
	 */
	Main game;
	Account home, enemy;

	@Before
	public void twoColonies() throws Exception {
		// The server has to run before the two colonies can be registered on it.
		Host.server();
		home = Status.newColony("tharsis", "5");
		enemy = Status.newColony("hellas", "2");
	}

	String string(int id) {
		return game.getString(id);
	}

	/** The log's row with this message, its middle scrolled into view as a user scrolls to it. */
	View row(int message) throws Exception {
		ListView log = (ListView) game.findViewById(R.id.status_events);
		// A one-slot array lets the lambda hand the found row back out.
		View[] found = new View[1];
		Host.waitFor(() -> {
			for (int i = 0; i < log.getCount(); i++) {
				// Each index is selected in turn to scroll it into view, and idle lets the list
				// lay out its children before they are read.
				log.setSelection(i);
				Host.idle();
				for (int c = 0; c < log.getChildCount(); c++) {
					View row = log.getChildAt(c);
					// A row is accepted only if its top is not cut off and the midpoint of its top
					// and bottom lies inside the list's height; when several children match, the
					// last one wins.
					if (row.getTop() >= 0 && (row.getTop() + row.getBottom()) / 2 < log.getHeight() && Status.rowText(row).contains(string(message))) found[0] = row;
				}
				// The sweep stops at the first scroll position that shows a match; a sweep with
				// none returns false, so waitFor retries it.
				if (found[0] != null) return true;
			}
			return false;
		});
		return found[0];
	}

	/** After the log's next redraw, the row's unread LED is off. */
	boolean unlit(int message) {
		// Rebinding the adapter makes the LED show the current read state instead of the one bound
		// at the last draw.
		try {
			((android.widget.BaseAdapter) ((ListView) game.findViewById(R.id.status_events)).getAdapter()).notifyDataSetChanged();
			return row(message).findViewById(R.id.event_led).getVisibility() != View.VISIBLE;
		} catch (Exception e) {
			// row declares Exception, so it is rethrown unchecked to keep this a plain boolean
			// method.
			throw new IllegalStateException(e);
		}
	}

	static String top() {
		String[] windows = Host.texts().split("\n");
		// Each window's texts take one line of the dump, so the last line is the topmost dialog.
		return windows[windows.length - 1];
	}

	@Test
	public void aBattleReportRowLightsUntilReadAndOpensTheReportWithItsEntriesAndTheEnemy() throws Exception {
		// The enemy attacks home. The array appears as the loss entries [- 120], [- 40] and [-
		// 30], 55 as damage taken and as penetrated 55/55, and 20 as damage dealt.
		ServerSide.battle(Host.server, enemy.id, home.id, new int[]{120, 40, 30}, 55, 20);
		game = Status.launch(home);
		View row = row(R.string.msg_battle_report);
		// A new report row starts with its unread LED lit.
		assertEquals(View.VISIBLE, row.findViewById(R.id.event_led).getVisibility());
		Host.tap(row);
		Host.waitFor(() -> top().contains("[hellas]"));
		assertTrue(top(), top().contains("[- 120]") && top().contains("[- 40]") && top().contains("[- 30]"));
		assertTrue(top(), top().contains("[Damage dealt] [20] [Damage taken] [55]") && top().contains("[Penetrated] [55/55]"));

		// The enemy avatar is waited for as av2 before the tap, so the tap hits a loaded image.
		Host.waitFor(() -> shadowOf(((android.widget.ImageView) Host.view("report_summary_avatar2")).getDrawable()).getCreatedFromResId() == R.drawable.av2);
		int windows = Host.windows().size();
		Host.tap(Host.view("report_summary_avatar2"));
		// The tap must add exactly one window, the enemy's colony card.
		assertEquals(windows + 1, Host.windows().size());
		assertTrue(top(), top().startsWith("[Colony] [hellas]"));
		// Reading the report turns the row's LED off after the next redraw.
		Host.waitFor(() -> unlit(R.string.msg_battle_report));
	}

	@Test
	public void anArenaReportTellsVictoryOrDefeat() throws Exception {
		// Here home is passed first, and the report shows VICTORY with the first array entry as a
		// gain of + 10.
		ServerSide.arena(Host.server, home.id, enemy.id, new int[]{10, 0, 5}, 80, 30);
		game = Status.launch(home);
		Host.tap(row(R.string.msg_arena_report));
		Host.waitFor(() -> top().contains("[Penetrated]"));
		assertTrue(top(), top().contains("[VICTORY]") && top().contains("[+ 10]"));
	}

	@Test
	public void anExplorationReportShowsTheFindAndJumpsToTheSite() throws Exception {
		// Sector 7 at 4100 and 900: the first resource, 60, shows as +60, and the map button must
		// carry these same three values on.
		ServerSide.exploration(Host.server, home.id, 7, 2, 4100, 900, new int[]{60, 20, 0});
		game = Status.launch(home);
		Host.tap(row(R.string.msg_exploration_complete));
		Host.waitFor(() -> top().contains("[+60]"));
		assertTrue(top(), top().contains("[7]") && top().contains("[4100]") && top().contains("[900]"));
		Host.tap(Host.view("report_summary_button_map_img"));
		// The shadow returns the intent the tap tried to start, instead of starting an activity.
		Intent jump = shadowOf(game).getNextStartedActivity();
		assertEquals("com.lantazo.gos.EXPLORE", jump.getAction());
		assertEquals(7, jump.getIntExtra("sector", 0));
		assertEquals(4100, jump.getIntExtra("lon", 0));
		assertEquals(900, jump.getIntExtra("lat", 0));
		assertTrue(jump.getBooleanExtra("jump", false));
	}

	@Test
	public void anAnnouncementAndTheHelpAndATutorialOpenTheirText() throws Exception {
		ServerSide.announce(Host.server, 100, "Dust storms this week.");
		game = Status.launch(home);
		Host.tap(row(R.string.msg_announcement_update));
		Host.waitFor(() -> top().contains("[Dust storms this week.]"));
		// Each dialog is cancelled so that the next row tap lands on the log, not on the dialog.
		ShadowDialog.getLatestDialog().cancel();

		// The mission row opens the tutorial page with tutorial_explore_3, and the boot row opens
		// the help text.
		Host.tap(row(R.string.event_mission_message));
		assertTrue(top(), top().contains(string(R.string.tutorial_explore_3)));
		ShadowDialog.getLatestDialog().cancel();

		Host.tap(row(R.string.msg_boot_complete));
		Host.waitFor(() -> top().contains("[Build up your colony"));
	}

	@Test
	public void anAttackWarningCountsDownShowsTheAttackerAndGoesWhenCalledOff() throws Exception {
		// the enemy's game sends one mech from 25 km away, as its mech select dialog does
		ServerSide.place(Host.server, home.id, 8, 5000, 1500);
		ServerSide.place(Host.server, enemy.id, 8, 5176, 1500);
		SendAttackMessage attack = new SendAttackMessage();
		attack.colony = enemy.id;
		attack.target = home.id;
		attack.fleet = List.of(ServerSide.giveMech(Host.server, enemy.id, 0, 0, 1));
		// Built from the application's resources, this connector posts the attack as the enemy's
		// own client would.
		SectorResourceConnector enemyGame = SectorResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources());
		assertEquals(200, enemyGame.sendAttack(attack).status);
		game = Status.launch(home);
		View banner = game.findViewById(R.id.status_warning_container);
		// The banner shows once the game learns of the incoming attack.
		Host.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		TextView left = (TextView) game.findViewById(R.id.status_warning_time_remaining);
		// The first reading matched is fixed; the next wait, of up to 8000 ms, proves that the
		// countdown keeps changing.
		Host.waitFor(() -> left.getText().toString().startsWith("00:00:01:2"));
		String first = left.getText().toString();
		Host.waitFor(() -> !first.equals(left.getText().toString()), 8000);
		// The warning row opens the attacker's colony card.
		Host.tap(row(R.string.msg_attack_warning));
		Host.waitFor(() -> top().startsWith("[Colony] [hellas]"));

		assertEquals(200, enemyGame.cancelAttack(enemy.id, home.id).status);
		// Once the enemy calls the attack off, both the banner and the warning row must go within
		// 12000 ms.
		Host.waitFor(() -> banner.getVisibility() == View.GONE   // by the log's next poll
				&& !Host.texts().contains(string(R.string.msg_attack_warning)), 12000);
	}
}
