package com.lantazo.gos.activity.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.logic.connector.AccountResourceConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import gameserver.ServerSide;

/**
 * The sector grid and the map screen, from the app's start with a colony in sector 8 at
 * (5000, 1500); the screen is 800 x 480 px.
 */
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class ExploreTest extends GosTest {

	Account account;
	com.lantazo.gos.activity.Main game;

	@Before
	public void openTheGame() throws Exception {
		Host.server();
		RegisterMessage register = new RegisterMessage();
		register.username = "tharsis";
		register.avatarId = "5";
		account = AccountResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources()).registerAccount(register).account;
		ServerSide.place(Host.server, account.id, 8, 5000, 1500);
		Gos.sf().accountService().saveAccount(account);
		game = (com.lantazo.gos.activity.Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.waitFor(() -> "60".equals(text(game.findViewById(R.id.status_energy_value))));
	}

	static String text(View view) {
		return ((android.widget.TextView) view).getText().toString();
	}

	/** The map of a sector as the app opens it: the intent the grid or a report sends. */
	ExploreActivity openMap(int sector, Integer lon, Integer lat) throws Exception {
		Intent intent = new Intent("com.lantazo.gos.EXPLORE").putExtra("sector", sector);
		if (lon != null) intent.putExtra("jump", true).putExtra("lon", lon).putExtra("lat", lat);
		game.startActivity(intent);
		ExploreActivity map = (ExploreActivity) Host.follow(game);
		Host.waitFor(() -> get(map, "map", "map", "container", "home") != null);
		return map;
	}

	/** A field reached by names, e.g. the map's object container. */
	static Object get(Object from, String... path) {
		try {
			for (String name : path) {
				Class<?> type = from.getClass();
				Field field = null;
				while (field == null) {
					try {
						field = type.getDeclaredField(name);
					} catch (NoSuchFieldException e) {
						type = type.getSuperclass();
					}
				}
				field.setAccessible(true);
				from = field.get(from);
			}
			return from;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theGridMarksHomeAndOverlaysSectorsOutOfSkylinkReach() throws Exception {
		Host.tap(Host.view("button_explore"));
		Host.waitFor(() -> game.findViewById(R.id.sector_001_overlay).getVisibility() == View.INVISIBLE);
		assertEquals(0xff51e11f, ((android.widget.TextView) game.findViewById(R.id.sector_008_label)).getCurrentTextColor());
		assertEquals(View.VISIBLE, game.findViewById(R.id.sector_022_overlay).getVisibility());
		Host.tap(Host.view("sector_022"));
		assertTrue(Host.texts(), Host.texts().contains("[Sector 022] [" + game.getString(R.string.msg_skylink_upgrade)));
	}

	@Test
	public void aSectorInReachShowsItsInfoAndProceedOpensItsMap() throws Exception {
		Host.tap(Host.view("button_explore"));
		Host.waitFor(() -> game.findViewById(R.id.sector_009_overlay).getVisibility() == View.INVISIBLE);
		Host.tap(Host.view("sector_009"));
		Host.waitFor(() -> Host.texts().contains("Connected."));
		assertTrue(Host.texts(), Host.texts().contains("[Sector 009] [Colonies] [0] [Structures] [40] [Connected.] [Explore]"));
		Host.tap(Host.view("sector_dialog_button_proceed"));
		ExploreActivity map = (ExploreActivity) Host.follow(game);
		assertEquals(9, map.getSector());
		Host.waitFor(() -> get(map, "map", "map", "container", "home") != null);
		Host.png(new java.io.File("target/explore-map.png"));
		System.out.println(Host.texts());
	}
}
