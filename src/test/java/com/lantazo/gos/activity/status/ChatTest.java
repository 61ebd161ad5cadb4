/*
 * Drives the sector chat on the status view from end to end. Each test opens the game as a new
 * colony next to a second one. It posts beacons to the server through the colony connector, as
 * that neighbour or as the player, then waits until the window text dump shows them as bracketed
 * fragments, such as [tharsis] [>] [hi]. The send helper covers typing in the input and tapping
 * send, for the sector channel and for an open private channel alike.
 */
package com.lantazo.gos.activity.status;

import static com.lantazo.gos.main.WelcomeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.game.message.colony.ChannelMessage;
import com.lantazo.gos.logic.connector.ColonyResourceConnector;

import org.junit.Before;
import org.junit.Test;

import java.util.UUID;

import gameserver.ServerSide;

/**
 * Sector chat on the status view: beacons, languages, the inbox and private channels.
 */
public class ChatTest extends GosTest {

	/**
	 * Replaced after the restart in anotherLanguageChannelShowsItsOwnBeacons, so the later
	 * findViewById calls reach the relaunched activity.
	 */
	Main game;
	/**
	 * A second colony registered on the same server; its id is the source of foreign beacons and
	 * private messages.
	 */
	Account other;
	/**
	 * Posts beacons straight to the server as whatever colony id is passed, so tests can fake
	 * other players without their screens.
	 */
	ColonyResourceConnector connector;

	@Before
	public void openTheGameWithANeighbour() throws Exception {
		// Status.open starts the server first, so the neighbour registered next lands on that same
		// server.
		game = Status.open("tharsis", "5");
		other = Status.newColony("hellas", "2");
		connector = ColonyResourceConnector.getInstance(game.getResources());
	}

	String string(int id) {
		return game.getString(id);
	}

	/**
	 * The first beacon list row whose TextView texts contain this text; it fails with the whole
	 * screen dump when none matches.
	 */
	View row(String text) {
		return Status.row(game, R.id.status_beacons, text);
	}

	void send(String text) throws Exception {
		View input = Host.view("status_beacons_input");
		// An input that is already focused, as after an earlier send, gets a single tap.
		if (!input.isFocused()) Host.tap(input); // the first tap only gives the input the focus
		Host.tap(input);
		type(text);
		Host.tap(Host.view("status_beacons_send"));
	}

	@Test
	public void sectorBeaconsAppearAndRefreshAndOnesOwnIsSent() throws Exception {
		// The last argument picks the channel: beacons sent with -1 show on the default list, and
		// those sent with -2 show only once German is chosen.
		connector.sendBeacon(other.id, "dust storm", -1);
		Host.waitFor(() -> Host.texts().contains("[dust storm]"));
		connector.sendBeacon(other.id, "it passed", -1);
		// The second beacon shows only at a later refresh, so this wait is given 7000 ms.
		Host.waitFor(() -> Host.texts().contains("[it passed]"), 7000);
		send("hi");
		// An own beacon is listed as the colony name, a > marker and the body.
		Host.waitFor(() -> Host.texts().contains("[tharsis] [>] [hi]"));
		assertTrue(Host.texts(), Host.texts().contains("[" + string(R.string.beacon_text) + "]"));
	}

	@Test
	public void anEmptyBeaconAFloodAndASpamRepeatGetTheirMessages() throws Exception {
		// With nothing typed, send opens the msg_beacon_empty alert, and a tap on its message gets
		// past it.
		Host.tap(Host.view("status_beacons_send"));
		assertTrue(Host.texts(), Host.texts().contains(string(R.string.msg_beacon_empty)));
		Host.tap(Host.view("dialog_alert_message"));

		// Four own beacons posted in a row, plus "five" sent from the screen, make five in a short
		// time, which brings the msg_comms_hot flood alert.
		for (String line : new String[]{"one", "two", "three", "four"}) connector.sendBeacon(Status.account.id, line, -1);
		Host.waitFor(() -> Host.texts().contains("[four]"), 7000);
		send("five");
		assertTrue(Host.texts(), Host.texts().contains(string(R.string.msg_comms_hot)));
		Host.tap(Host.view("dialog_alert_message"));

		// Posted directly, "five" is listed with a [LANG] tag, and sending again without typing
		// brings msg_comms_buffer_full.
		connector.sendBeacon(Status.account.id, "five", -1);
		Host.waitFor(() -> Host.texts().contains("[five] [LANG]"), 7000);
		Host.tap(Host.view("status_beacons_send"));
		assertTrue(Host.texts(), Host.texts().contains(string(R.string.msg_comms_buffer_full)));
	}

	@Test
	public void anotherLanguageChannelShowsItsOwnBeacons() throws Exception {
		connector.sendBeacon(other.id, "hello", -1);
		connector.sendBeacon(other.id, "hallo", -2);
		Host.waitFor(() -> Host.texts().contains("[hello]"));
		// The flag opens the language picker; picking german shows the -2 beacon and hides the -1
		// one.
		Host.tap(Host.view("status_beacons_sector"));
		Host.tap(Host.view("german"));
		Host.waitFor(() -> Host.texts().contains("[hallo]"));
		assertFalse(Host.texts(), Host.texts().contains("[hello]"));
		ImageView flag = (ImageView) game.findViewById(R.id.status_beacons_sector);
		// Robolectric records the resource a drawable was created from, so the flag is checked as
		// flag_de.
		assertEquals(R.drawable.flag_de, shadowOf(flag.getDrawable()).getCreatedFromResId());

		// started again, the game comes back to the language last chosen
		game.finish();
		// The app is relaunched from its launcher activity and followed to the game screen, which
		// gives a new Main.
		game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.waitFor(() -> Host.texts().contains("[hallo]"));
		assertFalse(Host.texts(), Host.texts().contains("[hello]"));
		ImageView again = (ImageView) game.findViewById(R.id.status_beacons_sector);
		assertEquals(R.drawable.flag_de, shadowOf(again.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theInboxListsPrivateChannelsAndOneOpensOnATap() throws Exception {
		ChannelMessage line = new ChannelMessage();
		line.source = other.id;
		line.target = Status.account.id;
		line.body = "trade water?";
		// The two-argument overload takes the message itself plus a fresh random id, and sends a
		// private line from the neighbour to the player.
		connector.sendBeacon(UUID.randomUUID(), line);
		Gos.sf().metadataService().save("channels:timestamp", "1");   // the inbox was last seen before it
		Host.reopen(game);
		ImageView inbox = (ImageView) game.findViewById(R.id.status_beacons_chat);
		// Once the screen is reopened, the inbox icon is expected to turn to inbox_new for the
		// unseen message.
		Host.waitFor(() -> shadowOf(inbox.getDrawable()).getCreatedFromResId() == R.drawable.inbox_new);
		Host.tap(Host.view("status_beacons_chat"));
		Host.waitFor(() -> Host.texts().contains("[hellas]"));
		// Opening the inbox lists the channel under the sender's name and turns the icon back to
		// plain inbox.
		assertEquals(R.drawable.inbox, shadowOf(inbox.getDrawable()).getCreatedFromResId());
		// Tapping the channel row shows its history, and the shared send helper then replies
		// inside that channel.
		Host.tap(row("hellas"));
		Host.waitFor(() -> Host.texts().contains("[trade water?]"));
		send("yes");
		Host.waitFor(() -> Host.texts().contains("[tharsis] [>] [yes]"));
	}

	@Test
	public void aBeaconOpensToMessageItsAuthorOrReportIt() throws Exception {
		connector.sendBeacon(other.id, "buy my mechs", -1);
		Host.waitFor(() -> Host.texts().contains("[buy my mechs]"));
		Host.tap(row("buy my mechs"));
		Host.tap(Host.view("beacon_report"));
		Host.waitFor(() -> Host.texts().contains(string(R.string.beacon_report_sent)));
		// The server must hold exactly one report, so a second report from this single tap would
		// fail here.
		assertEquals(1, ServerSide.beaconReports(Host.server));

		Host.tap(Host.view("dialog_alert_message"));
		Host.tap(row("buy my mechs"));
		Host.tap(Host.view("beacon_message"));
		// Choosing to message the author leaves the sector list, so the beacon text is gone before
		// the reply is typed.
		Host.waitFor(() -> !Host.texts().contains("[buy my mechs]"));
		send("nope");
		Host.waitFor(() -> Host.texts().contains("[tharsis] [>] [nope]"));
		// The server records a positive incoming value for the neighbour's id once the private
		// reply is sent.
		assertTrue(ServerSide.lastIncoming(Host.server, other.id) > 0);
	}
}
