/*
 * Tests how pushes and scheduled alerts reach the user: a server message becomes a notification,
 * the push token reaches the game server, and a timed building alarm fires. `deliver` packs a
 * message the way the listener service is fed here and calls it directly, as Google's push service
 * would. `shown` and `tickers` read the notifications back from Robolectric's notification
 * manager. Each test starts from the game opened by `openTheGame`, and the token test swaps `game`
 * for a relaunched activity.
 */
package com.lantazo.gos.logic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.resources.ResourcesView;
import com.lantazo.gos.activity.status.Status;
import com.lantazo.gos.game.cloud.ArenaResult;
import com.lantazo.gos.game.cloud.AttackWarning;
import com.lantazo.gos.game.cloud.BattleResult;
import com.lantazo.gos.game.cloud.BlueprintComplete;
import com.lantazo.gos.game.cloud.BlueprintDiscovered;
import com.lantazo.gos.game.cloud.CloudMessage;
import com.lantazo.gos.game.cloud.ExplorationFailure;
import com.lantazo.gos.game.cloud.ExplorationResult;
import com.lantazo.gos.game.cloud.FleetReturned;
import com.lantazo.gos.logic.service.game.ColonyDao;
import com.lantazo.gos.logic.service.google.GCMService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gameserver.ServerSide;

/**
 * Push messages, the push token, and scheduled notifications. The host's part (Google's push
 * service delivering a message, an alarm going off) is done here.
 */
public class PushTest extends GosTest {

	/**
	 * The game activity the helpers query for system services and strings; the token test replaces
	 * it after a relaunch.
	 */
	Main game;

	@Before
	public void openTheGame() throws Exception {
		game = Status.open("tharsis", "5");
	}

	/**
	 * Reads back every notification posted so far through Robolectric's shadow of the notification
	 * manager.
	 */
	List<Notification> shown() {
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	List<String> tickers() {
		List<String> list = new ArrayList<>();
		for (Notification n : shown()) list.add(n.tickerText.toString());
		return list;
	}

	/**
	 * Sorts in place and returns the same list, so two lists compare equal whatever order the
	 * notifications arrived in.
	 */
	static List<String> sorted(List<String> list) {
		Collections.sort(list);
		return list;
	}

	/** Google's push service hands a message of the game server to the app's listener service. */
	static void deliver(CloudMessage message) {
		Bundle data = new Bundle();
		// The class name tells the listener which message type to rebuild from the payload.
		data.putString("class", message.getClass().getName());
		// The payload is the message as Gson JSON, then Base64 with default flags.
		data.putString("payload", Base64.encodeToString(new Gson().toJson(message).getBytes(), Base64.DEFAULT));
		// The service is built and created by Robolectric, then handed the data bundle with "gcm"
		// as the sender.
		Robolectric.buildService(GCMService.GcmListenerService.class).create().get().onMessageReceived("gcm", data);
	}

	@Test
	public void eachPushMessageBecomesANotificationUnlessAlertsAreOff() throws Exception {
		ExplorationResult found = new ExplorationResult();
		// Found metal of 60 is what the scavenger notification later shows as "+60".
		found.metal = 60;
		CloudMessage[] messages = {found, new ExplorationFailure(), new BlueprintComplete(), new BlueprintDiscovered(),
				new AttackWarning(), new BattleResult(), new ArenaResult(), new FleetReturned()};
		// Parallel to messages: tickers[i] is the expected ticker text for messages[i].
		int[] tickers = {R.string.notification_scavenger_back, R.string.notification_scavenger_lost,
				R.string.notification_blueprint_complete, R.string.notification_blueprint_discovered,
				R.string.notification_attack_incoming, R.string.notification_attack_complete,
				R.string.notification_fight_complete, R.string.notification_mechs_back};
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < messages.length; i++) {
			deliver(messages[i]);
			expected.add(game.getString(tickers[i]));
		}
		// Notifications are posted asynchronously, so the test waits until all eight have appeared
		// before comparing.
		Host.waitFor(() -> shown().size() == messages.length);
		assertEquals(sorted(expected), sorted(tickers()));
		Notification scavengers = null;
		for (Notification n : shown()) if (n.tickerText.equals(game.getString(tickers[0]))) scavengers = n;
		// Inflates the notification's custom content view so the metal value on it can be read.
		View metal = scavengers.contentView.apply(game, null).findViewById(R.id.exploration_complete_metal_value);
		assertEquals("+60", ((TextView) metal).getText().toString());

		// With the "settings.alerts" setting at "false", a delivered message must add no
		// notification.
		Gos.sf().metadataService().save("settings.alerts", "false");
		deliver(new FleetReturned());
		// An absence can't be waited for, so a fixed pause and an idle loop give a notification
		// time to appear before the count is checked.
		Thread.sleep(500);
		Host.idle();
		assertEquals(messages.length, shown().size());
	}

	@Test
	public void thePushTokenIsSentOnceAndAgainWhenGoogleRefreshesIt() throws Exception {
		String token = InstanceID.getInstance(game).getToken(game.getString(R.string.gcm_defaultSenderId), "GCM", null);
		// The first token has to reach the game server on its own; the wait ends once the server
		// holds the token just fetched.
		Host.waitFor(() -> token.equals(ServerSide.gcmToken(Host.server, Status.account.id)));
		// A marker value on the server shows whether a relaunch sends the token again.
		ServerSide.setGcmToken(Host.server, Status.account.id, "kept");
		game.finish();
		game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Thread.sleep(500);
		// The marker survives the relaunch, so the token is not sent again just because the game
		// starts.
		assertEquals("kept", ServerSide.gcmToken(Host.server, Status.account.id));

		// Google refreshing the token must trigger a new send, which replaces the marker.
		Robolectric.buildService(GCMService.InstanceIDListenerService.class).create().get().onTokenRefresh();
		Host.waitFor(() -> token.equals(ServerSide.gcmToken(Host.server, Status.account.id)));
	}

	@Test
	public void aScheduledBuildingNotificationFiresAtItsTime() throws Exception {
		// the notification is built from the templates of both levels, stored by the first sync
		ColonyDao dao = new ColonyDao(game);
		// Building 0 and its templates for the current and next level must be stored before the
		// notification can be built.
		Host.waitFor(() -> dao.getBuilding(0) != null && dao.getBuildingTemplate(0, dao.getBuilding(0).level + 1) != null
				&& dao.getBuildingTemplate(0, dao.getBuilding(0).level) != null);
		// Taken before scheduling, so start + 60 000 ms is a lower bound for the trigger time.
		long start = System.currentTimeMillis();
		game.emit(new ResourcesView.ScheduleBuildingNotification(dao.getBuilding(0), 60_000));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		Host.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger must fall in [start + 60 000, now + 60 000): for example, with start at 1
		// 000 and now at 1 050, any value from 61 000 to 61 049 passes.
		assertTrue(alarm.getTriggerAtMs() >= start + 60_000 && alarm.getTriggerAtMs() < System.currentTimeMillis() + 60_000);
		// Scheduling alone posts nothing; the notification waits for the alarm.
		assertEquals(0, shown().size());

		// its time has come: the host hands the alarm's broadcast to the receiver the manifest names
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// The receiver is found through the manifest, created by reflection and called with the
		// fired intent, as the host would do.
		ResolveInfo receiver = game.getPackageManager().queryBroadcastReceivers(fired, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(game, fired);
		assertEquals("Building upgraded", shown().get(0).tickerText.toString());
	}
}
