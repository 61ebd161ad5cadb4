/*
 * Drives the sector grid on the game screen and the ExploreActivity map against the server from
 * Host.server(), whose state ServerSide sets and reads directly. Setup registers "tharsis" through
 * the app's connector, places the colony in sector 8, launches from main.Main and waits for the
 * status bar to fill. Tests then open maps through openMap, let frames run until the crosshair or
 * the objects match, scan, tap objects by their map position and work the dialogs. Most map state
 * is private, so assertions reach it by field-name paths through get(). Helpers such as synced,
 * readyForArenas and neighbour change the server first and bring the game back to the front so
 * that its sync reads the change.
 */
package com.lantazo.gos.activity.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.activity.explore.map.MapHolder;
import com.lantazo.gos.game.domain.sector.HomeColony;
import com.lantazo.gos.game.domain.sector.ResourcePocket;
import com.lantazo.gos.game.domain.sector.SectorArena;
import com.lantazo.gos.game.domain.sector.SectorColony;
import com.lantazo.gos.game.domain.sector.SectorGateway;
import com.lantazo.gos.game.domain.sector.SectorObject;
import com.lantazo.gos.game.domain.sector.SectorSite;
import com.lantazo.gos.logic.connector.AccountResourceConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import gnu.trove.TIntObjectHashMap;

import gameserver.ServerSide;

/**
 * The sector grid and the map screen, from the app's start with a colony in sector 8 at
 * (5000, 1500); the screen is 800 x 480 px.
 */
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class ExploreTest extends GosTest {

	/**
	 * This is the registered colony of setup; ServerSide calls address it by its id.
	 */
	Account account;
	com.lantazo.gos.activity.Main game;

	@Before
	public void openTheGame() throws Exception {
		Host.server();
		ServerSide.freshSectors(Host.server);
		RegisterMessage register = new RegisterMessage();
		register.username = "tharsis";
		register.avatarId = "5";
		// The account comes from the registration response, so its id is the one the server knows.
		account = AccountResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources()).registerAccount(register).account;
		// Sector 8 at (5000, 1500) is the position the crosshair checks expect to see as
		// "05000/01500".
		ServerSide.place(Host.server, account.id, 8, 5000, 1500);
		Gos.sf().accountService().saveAccount(account);
		// The app is launched from its start activity, and the activity it ends on is cast to the
		// game screen.
		game = (com.lantazo.gos.activity.Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		// Energy "60" in the status bar marks the first sync as done, before any test acts.
		Host.waitFor(() -> "60".equals(text(game.findViewById(R.id.status_energy_value))));
	}

	static String text(View view) {
		return ((android.widget.TextView) view).getText().toString();
	}

	/** The map of a sector as the app opens it: the intent the grid or a report sends. */
	ExploreActivity openMap(int sector, Integer lon, Integer lat) throws Exception {
		Intent intent = new Intent("com.lantazo.gos.EXPLORE").putExtra("sector", sector);
		// The jump extras are added only when lon is given. lat must then be non-null too, because
		// Intent has no Integer overload and the value is unboxed.
		if (lon != null) intent.putExtra("jump", true).putExtra("lon", lon).putExtra("lat", lat);
		game.startActivity(intent);
		// Host.follow(game) gives the activity that game started, here the map.
		ExploreActivity map = (ExploreActivity) Host.follow(game);
		// The map counts as loaded once its object container holds a home object.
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
	public void theGridMarksHomeAndOverlaysSectorsOutOfSkylinkReachWhichGrowsWithSkylink() throws Exception {
		Host.tap(Host.view("button_explore"));
		// A sector whose overlay turns invisible is in reach, so sector 001 losing its overlay
		// shows that the grid has been filled.
		Host.waitFor(() -> game.findViewById(R.id.sector_001_overlay).getVisibility() == View.INVISIBLE);
		// The home sector, 8, is the only one asserted to have this label colour.
		assertEquals(0xff51e11f, ((android.widget.TextView) game.findViewById(R.id.sector_008_label)).getCurrentTextColor());
		assertEquals(View.VISIBLE, game.findViewById(R.id.sector_022_overlay).getVisibility());
		Host.tap(Host.view("sector_022"));
		assertTrue(Host.texts(), Host.texts().contains("[Sector 022] [" + game.getString(R.string.msg_skylink_upgrade)));
		// Technology type 0 goes up to level 2 on the server. Opening a map and going back returns
		// the game to the front, where the grid is read again and 022 comes into reach while 029
		// stays out.
		ServerSide.setLevel(Host.server, account.id, false, 0, 2);
		ExploreActivity map = openMap(7, null, null);
		map.onBackPressed();
		Host.back(map, game);
		Host.waitFor(() -> game.findViewById(R.id.sector_022_overlay).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, game.findViewById(R.id.sector_029_overlay).getVisibility());
	}

	@Test
	public void aSectorInReachShowsItsInfoAndProceedOpensItsMap() throws Exception {
		Host.tap(Host.view("button_explore"));
		Host.waitFor(() -> game.findViewById(R.id.sector_007_overlay).getVisibility() == View.INVISIBLE);
		Host.tap(Host.view("sector_007"));
		Host.waitFor(() -> Host.texts().contains("Connected."));
		// The colony count may be any number of digits, but the structures count must be 40.
		assertTrue(Host.texts(), Host.texts().matches("(?s).*\\[Sector 007\\] \\[Colonies\\] \\[\\d+\\] \\[Structures\\] \\[40\\] \\[Connected.\\] \\[Explore\\].*"));
		Host.tap(Host.view("sector_dialog_button_proceed"));
		ExploreActivity map = (ExploreActivity) Host.follow(game);
		assertEquals(7, map.getSector());
		Host.waitFor(() -> get(map, "map", "map", "container", "home") != null);
	}

	/** Frames drawn until the crosshair shows the position, as lon/lat digits. */
	void crosshairShows(ExploreActivity map, String lonLat) throws Exception {
		framesUntil(map, () -> crosshair(map).equals(lonLat));
	}

	/**
	 * Each poll draws one frame so the map's state advances between checks. The lambda must wrap
	 * checked exceptions, because BooleanSupplier cannot throw them. The poll fails after 5000 ms.
	 */
	static void framesUntil(ExploreActivity map, BooleanSupplier condition) throws Exception {
		Host.waitFor(() -> {
			try {
				Host.frame(map.map);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return condition.getAsBoolean();
		}, 5000);
	}

	/**
	 * Each crosshair digit keeps the resource id of a drawable named "tx_number_" plus the digit,
	 * so the entry names spell the shown position. Example: digits 0,5,0,0,0 and 0,1,5,0,0 give
	 * "05000/01500", with the slash added after longitude only.
	 */
	String crosshair(ExploreActivity map) {
		StringBuilder shown = new StringBuilder();
		for (String axis : new String[] { "longitude", "latitude" }) {
			for (Object digit : (Object[]) get(map, "map", "map", "crosshair", axis)) {
				String name = game.getResources().getResourceEntryName((Integer) get(digit, "resourceId"));
				shown.append(name.substring("tx_number_".length()));
			}
			shown.append(axis.equals("longitude") ? "/" : "");
		}
		return shown.toString();
	}

	/** The objects drawn on the map: stored ones shown, and pockets. */
	static List<Object> shown(ExploreActivity map) {
		// Stored objects are counted only while their drawable is visible, but pockets are always
		// added. Every entry is the drawable's object, not the drawable.
		List<Object> shown = new ArrayList<>();
		Object container = get(map, "map", "map", "container");
		for (Object list : ((TIntObjectHashMap<?>) get(container, "objects")).getValues()) {
			for (Object drawable : (List<?>) list) if ((Boolean) get(drawable, "visible")) shown.add(get(drawable, "object"));
		}
		for (Object pocket : ((TIntObjectHashMap<?>) get(container, "pockets")).getValues()) shown.add(get(pocket, "object"));
		return shown;
	}

	static boolean shows(ExploreActivity map, UUID id) {
		// Each shown entry is cast to SectorObject, so any shown value of another type would throw
		// here.
		return shown(map).stream().anyMatch(o -> id.equals(((SectorObject) o).id));
	}

	static long count(List<Object> objects, Class<?> type) {
		return objects.stream().filter(type::isInstance).count();
	}

	/** A tap on the screen where the object is drawn. */
	static void tapOn(ExploreActivity map, SectorObject object) {
		MapHolder holder = (MapHolder) get(map, "map", "map");
		// x and y come out in device coordinates, from -1 to 1 with y pointing up. A point at lon
		// 12544 and lat 2048 (49·256 and 8·256) lands exactly on holder.center.
		float x = (object.lon / 256f - 49) * holder.tw + holder.center[0], y = (8 - object.lat / 256f) * holder.th + holder.center[1];
		View root = map.getWindow().getDecorView();
		// Device coordinates become pixels: x 0 gives 400 and y 0 gives 240 on the 800 x 480
		// screen.
		Host.tap(root, (x + 1) / 2 * root.getWidth(), (1 - y) / 2 * root.getHeight());
	}

	/** Scans until a pocket shows; a scan may place none. */
	ResourcePocket scanForPocket(ExploreActivity map) throws Exception {
		// There are at most 20 scans, 200 ms apart, and the first pocket shown is returned.
		for (int i = 0; i < 20; i++) {
			Host.tap(Host.view("map_scan"));
			Thread.sleep(200);
			List<Object> pockets = shown(map).stream().filter(ResourcePocket.class::isInstance).collect(Collectors.toList());
			if (!pockets.isEmpty()) return (ResourcePocket) pockets.get(0);
		}
		throw new AssertionError("no pocket after 20 scans");
	}

	String toast() {
		return Host.texts(ShadowToast.getLatestToast().getView());
	}

	@Test
	public void theHomeSectorOpensOnHomeWithArenasAndTheLinesOfRunningExplorationsAndAttacks() throws Exception {
		// The site placed with true, together with the attack on "olympus", should each give one
		// line in the map's exploration and attack lists.
		ServerSide.site(Host.server, account.id, 8, 6000, 1800, true);
		RegisterMessage register = new RegisterMessage();
		register.username = "olympus";
		Account target = AccountResourceConnector.getInstance(game.getResources()).registerAccount(register).account;
		ServerSide.place(Host.server, target.id, 8, 7000, 2500);
		ServerSide.attacking(Host.server, account.id, target.id);
		ExploreActivity map = openMap(8, null, null);
		crosshairShows(map, "05000/01500");
		// The wait needs the eight arenas as well as exactly one attack line and one exploration
		// line.
		Host.waitFor(() -> count(shown(map), SectorArena.class) == 8 && ((List<?>) get(map, "map", "map", "container", "attacks")).size() == 1
				&& ((List<?>) get(map, "map", "map", "container", "explorations")).size() == 1);
		List<Object> shown = shown(map);
		assertEquals(1, count(shown, HomeColony.class));
		assertEquals(2, count(shown, SectorColony.class));
		assertEquals(9, count(shown, SectorSite.class));
		assertEquals(View.VISIBLE, Host.view("map_home").getVisibility());
		tapOn(map, (SectorObject) shown.stream().filter(HomeColony.class::isInstance).findFirst().get());
		assertEquals("[home colony] ", toast());
	}

	@Test
	public void anExplorationReportOpensTheMapOnItsTarget() throws Exception {
		ExploreActivity map = openMap(9, 20000, 3000);
		crosshairShows(map, "20000/03000");
		framesUntil(map, () -> {
			// The view is checked only once the texture cache holds tiles and every one of them is
			// loaded, so it does not pass on an empty cache.
			Object[] tiles = ((gnu.trove.TLongObjectHashMap<?>) get(map, "map", "txHolder", "tcache")).getValues();
			return tiles.length > 0 && Arrays.stream(tiles).allMatch(tile -> (Boolean) get(tile, "loaded"));
		});
		// The home button is hidden on a sector other than the colony's own.
		assertEquals(View.INVISIBLE, Host.view("map_home").getVisibility());
	}

	@Test
	public void draggingAndFlingingPanTheMapAndHomeJumpsBack() throws Exception {
		ExploreActivity map = openMap(8, null, null);
		crosshairShows(map, "05000/01500");
		View root = map.getWindow().getDecorView();
		// The finger moves 300 px left and 100 px up, and the crosshair moves by +300 lon and +100
		// lat, one unit per pixel at this density.
		drag(root, 400, 240, -300, -100, 3);
		crosshairShows(map, "05300/01600");
		// This 240 px drag leaves the map moving. After 30 more frames longitude must pass 05600,
		// beyond the 05540 the drag alone would reach, while latitude stays at 01600.
		drag(root, 400, 240, -240, 0, 12);
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			Host.frame(map.map);
		}
		// A string comparison works here because both sides are zero-padded to the same width.
		assertTrue(crosshair(map), crosshair(map).compareTo("05600/01600") > 0 && crosshair(map).endsWith("/01600"));
		Host.tap(Host.view("map_home"));
		crosshairShows(map, "05000/01500");
	}

	/** A finger moved from (x, y) by (dx, dy) in the given number of steps, 10 ms apart. */
	static void drag(View root, float x, float y, float dx, float dy, int steps) {
		// All events share the down time t, each move is 10 ms after the one before, and the up
		// comes 10 ms after the last move at the end point.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Host.idle();
	}

	@Test
	public void scanningShowsPocketsAndSitesAndATappedPocketIsCollected() throws Exception {
		UUID site = ServerSide.site(Host.server, account.id, 8, 5100, 1400, false);
		ExploreActivity map = openMap(8, null, null);
		crosshairShows(map, "05000/01500");
		ResourcePocket pocket = scanForPocket(map);
		Host.waitFor(() -> shows(map, site));
		for (Object o : shown(map)) {
			if (o instanceof ResourcePocket) {
				ResourcePocket p = (ResourcePocket) o;
				// Each shown pocket must hold a count from 1 to 4 and a value of at least 5 in
				// sector 8, and lie within 1280 lon and 1024 lat of the colony.
				assertTrue(p.count >= 1 && p.count <= 4 && p.value >= 5 && p.sector == 8);
				assertTrue(p.lon + "/" + p.lat, Math.abs(p.lon - 5000) < 1280 && Math.abs(p.lat - 1500) < 1024);
			}
		}
		int before = ServerSide.resource(Host.server, account.id, pocket.type);
		tapOn(map, pocket);
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The names are indexed by pocket type 0 to 2, the same order as the status ids used
		// further down.
		String[] names = { "Metal", "Oil", "Water" };
		assertEquals("[" + names[pocket.type] + "] [+ " + pocket.value + "] ", toast());
		// The int values widen to the double overload, so a difference of up to 1 passes.
		assertEquals(before + pocket.value, ServerSide.resource(Host.server, account.id, pocket.type), 1);
		map.onBackPressed();
		Host.back(map, game);
		int[] ids = { R.id.status_metal_value, R.id.status_oil_value, R.id.status_water_value };
		// The check is at least rather than equal, since the status bar may have grown further by
		// the time it is read.
		Host.waitFor(() -> Integer.parseInt(text(game.findViewById(ids[pocket.type])).replaceAll("\\D", "")) >= before + pocket.value);
	}

	@Test
	public void anotherSectorShowsItsGatewayAndPocketsThereNeedGatewayRange() throws Exception {
		UUID site = ServerSide.site(Host.server, account.id, 9, 12700, 2200, false);
		ExploreActivity map = openMap(9, null, null);
		// In a sector other than home, the map's home object is the gateway.
		SectorObject gateway = (SectorObject) get(map, "map", "map", "container", "home", "object");
		assertTrue(gateway instanceof SectorGateway);
		// The map opens on 12544/02048 in sector 9, the point tapOn puts at the center.
		crosshairShows(map, "12544/02048");
		ResourcePocket pocket = scanForPocket(map);
		Host.waitFor(() -> shows(map, site));
		tapOn(map, gateway);
		assertEquals("[sector gateway] ", toast());
		int before = ServerSide.resource(Host.server, account.id, pocket.type);
		tapOn(map, pocket);
		Host.waitFor(() -> Host.texts().contains(game.getString(R.string.msg_insufficient_gateway)));
		// A refused collection leaves the server's stock of that resource unchanged.
		assertEquals(before, ServerSide.resource(Host.server, account.id, pocket.type));
	}

	// ---------------------------------------------------------------- sites, colonies, favourites, arenas

	/** Server-side technology levels, read by the game's sync when it comes back to the front. */
	void synced(int... typeLevel) throws Exception {
		// The arguments come in (type, level) pairs, so their count must be even and at least two.
		// Only the first pair is awaited in the colony service once the reopened game has synced.
		for (int i = 0; i < typeLevel.length; i += 2) ServerSide.setLevel(Host.server, account.id, false, typeLevel[i], typeLevel[i + 1]);
		Host.reopen(game);
		Host.waitFor(() -> Gos.sf().colonyService().getTechnology(typeLevel[0]).toBlocking().first().level == typeLevel[1]);
	}

	/** The object once a scan has shown it. */
	SectorObject scanFor(ExploreActivity map, UUID id) throws Exception {
		return scanFor(map, id, "05000/01500");
	}

	SectorObject scanFor(ExploreActivity map, UUID id, String at) throws Exception {
		crosshairShows(map, at);
		// Scanning stops once the object shows. If it never does in 20 scans, findFirst().get()
		// throws NoSuchElementException.
		for (int i = 0; i < 20 && !shows(map, id); i++) {
			Host.tap(Host.view("map_scan"));
			Thread.sleep(200);
		}
		return (SectorObject) shown(map).stream().filter(o -> id.equals(((SectorObject) o).id)).findFirst().get();
	}

	/** The back key on the topmost window: it closes a dialog or an alert. */
	static void back() {
		List<View> windows = Host.windows();
		// The last window in the list is taken as the topmost one, and it gets a back key down and
		// then up.
		View top = windows.get(windows.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	/** Whether the dialog's image button shows its enabled art. */
	static boolean enabled(String idName) {
		return art(idName) == R.drawable.mainmenu_button_bg_normal;
	}

	/** The drawable resource an image view shows; 0 for none. */
	static int art(String idName) {
		android.graphics.drawable.Drawable art = ((android.widget.ImageView) Host.view(idName)).getDrawable();
		return art == null ? 0 : org.robolectric.Shadows.shadowOf(art).getCreatedFromResId();
	}

	/** Taps the button until the text shows: a disabled button tells what it still waits for. */
	void tapUntil(String idName, String text) throws Exception {
		Host.waitFor(() -> {
			// Each poll taps again, so a button that is still disabled is retried until its reason
			// text shows.
			Host.tap(Host.view(idName));
			return Host.texts().contains(text);
		});
	}

	void waitForText(String text) throws Exception {
		Host.waitFor(() -> Host.texts().contains(text));
	}

	@Test
	public void aSiteShowsFatigueAndDronesExploreItTillNoneIsLeftAndTheExplorationIsCancelled() throws Exception {
		UUID first = ServerSide.site(Host.server, account.id, 8, 5100, 1400, false);
		UUID second = ServerSide.site(Host.server, account.id, 8, 4900, 1600, false);
		// The scavenger is set to level 1. The first site's exploration then leaves no drone for
		// the second, which is refused.
		synced(1, 1);
		ExploreActivity map = openMap(8, null, null);
		SectorObject site = scanFor(map, first);
		tapOn(map, site);
		waitForText("[Abandoned site] [8] [/] [5100] [/] [1400]");
		Host.waitFor(() -> enabled("map_site_button_explore_img") && text(Host.view("map_site_fatigue_value")).equals("0"));
		Host.tap(Host.view("map_site_button_explore_img"));
		Host.waitFor(() -> Host.view("map_site_progress").getVisibility() == View.VISIBLE);
		assertEquals("1", text(Host.view("map_site_fatigue_value")));
		back();
		tapOn(map, scanFor(map, second));
		Host.waitFor(() -> enabled("map_site_button_explore_img"));
		Host.tap(Host.view("map_site_button_explore_img"));
		waitForText("No scavenger drones available.");
		// Two backs close the refusal and then the site dialog, before the first site is tapped
		// again.
		back();
		back();
		tapOn(map, site);
		Host.waitFor(() -> Host.view("map_site_progress").getVisibility() == View.VISIBLE);
		Host.tap(Host.view("map_site_progress"));
		waitForText("Scavengers dispatched.");
		Host.tap(Host.view("progress_button_cancel_img"));
		waitForText("Exploration aborted.");
		// With the exploration cancelled, the server has no non-attack run left for the account.
		assertEquals(0, ServerSide.running(Host.server, account.id, false));
	}

	/** Another colony in sector 8, with an avatar and stock of its own. */
	UUID neighbour(int lon, int lat) {
		RegisterMessage register = new RegisterMessage();
		register.username = "olympus";
		register.avatarId = "3";
		UUID id = AccountResourceConnector.getInstance(game.getResources()).registerAccount(register).account.id;
		ServerSide.place(Host.server, id, 8, lon, lat);
		// Metal (type 0) is set to 1234567, which the spy scan shows as "1 234 567".
		ServerSide.setResource(Host.server, id, 0, 1234567);
		return id;
	}

	@Test
	public void aColonyShowsItsOwnerSpyScanShowsItsStockAndAnAttackIsSentAndCancelled() throws Exception {
		UUID target = neighbour(5200, 1600);
		ServerSide.giveMech(Host.server, account.id, 0, 0, 1);
		synced(2, 1);
		ExploreActivity map = openMap(8, null, null);
		tapOn(map, scanFor(map, target));
		waitForText("[olympus]");
		assertTrue(Host.texts(), Host.texts().contains("[Age] [just created]"));
		Host.waitFor(() -> enabled("map_colony_button_scan_img") && enabled("map_colony_button_attack_img"));
		Host.tap(Host.view("map_colony_button_scan_img"));
		waitForText("[1 234 567]");
		Host.tap(Host.view("map_colony_button_attack_img"));
		waitForText("[Distance] [31.71 km] [Time left] [00:00:01:54]");
		// The bay-1 slot is tapped only once its overlay shows bg_empty, the art the tests wait
		// for before they pick a slot.
		Host.waitFor(() -> art("map_mech_slot_00_overlay") == R.drawable.bg_empty);
		Host.tap(Host.view("map_mech_slot_00"));
		waitForText("[available] [1]");
		Host.tap(Host.view("map_mech_button_proceed_img"));
		Host.waitFor(() -> Host.view("map_colony_progress").getVisibility() == View.VISIBLE);
		// The server counts one running attack once the progress view shows.
		assertEquals(1, ServerSide.running(Host.server, account.id, true));
		Host.tap(Host.view("map_colony_progress"));
		waitForText("Fleet dispatched.");
		Host.tap(Host.view("progress_button_cancel_img"));
		waitForText("Attack aborted.");
		assertEquals(0, ServerSide.running(Host.server, account.id, true));
	}

	@Test
	public void aSiteAndAColonyAddedToFavouritesAreListedForTheSectorAndARowJumpsThere() throws Exception {
		UUID site = ServerSide.site(Host.server, account.id, 8, 5100, 1400, false);
		UUID colony = neighbour(5300, 1600);
		ExploreActivity map = openMap(8, null, null);
		for (UUID id : new UUID[] { site, colony }) {
			tapOn(map, scanFor(map, id));
			// An identity comparison works because id is the same reference taken from the array.
			String star = id == site ? "map_site_favourite" : "map_colony_favourite";
			Host.tap(Host.view(star));
			waitForText("Added to favourites.");
			back();
			// Two backs close the favourites message and the object's dialog, before the next
			// object is scanned.
			back();
		}
		Host.tap(Host.view("map_favs"));
		waitForText("[olympus] [5300] [/] [1600]");
		assertTrue(Host.texts(), Host.texts().contains("[Abandoned site] [5100] [/] [1400]"));
		android.widget.ListView colonies = (android.widget.ListView) Host.view("favs_colony_list");
		// The first row of the colonies list moves the crosshair to that colony, at 05300/01600.
		Host.tap(colonies.getChildAt(0));
		crosshairShows(map, "05300/01600");
	}

	static SectorArena arena(ExploreActivity map, int type) {
		// This takes the first shown arena of that type. If none is shown, get() throws
		// NoSuchElementException.
		return (SectorArena) shown(map).stream().filter(o -> o instanceof SectorArena && ((SectorArena) o).type == type).findFirst().get();
	}

	@Test
	public void theArenasDialogListsTheSectorsArenasAndJumpsToOne() throws Exception {
		ExploreActivity map = openMap(8, null, null);
		crosshairShows(map, "05000/01500");
		Host.waitFor(() -> count(shown(map), SectorArena.class) == 8);
		Host.tap(Host.view("map_arena"));
		Host.tap(Host.view("arena_5"));
		SectorArena arena = arena(map, 5);
		// Zero-padding to five digits matches the crosshair's form.
		crosshairShows(map, String.format("%05d/%05d", arena.lon, arena.lat));
	}

	/** The arena's dialog, once it has read the arena. */
	void openArena(ExploreActivity map, int type, String shown) throws Exception {
		// The dialog is opened only from the home position, once all eight arenas are shown, so
		// tapOn finds the arena drawn.
		crosshairShows(map, "05000/01500");
		Host.waitFor(() -> count(shown(map), SectorArena.class) == 8);
		tapOn(map, arena(map, type));
		waitForText(shown);
	}

	/** The mech of bay 1 picked in the mech-select dialog and sent. */
	void sendFirstMech() throws Exception {
		Host.waitFor(() -> art("map_mech_slot_00_overlay") == R.drawable.bg_empty);
		Host.tap(Host.view("map_mech_slot_00"));
		Host.tap(Host.view("map_mech_button_proceed_img"));
	}

	/** Enough of every resource and a scavenger of level 1 for the cheap arenas, with a mech in bay 1 of the given level. */
	void readyForArenas(int mechLevel) throws Exception {
		ServerSide.giveMech(Host.server, account.id, 0, 0, mechLevel);
		// Each of the three resources is set to 20000 before the sync.
		for (int type = 0; type < 3; type++) ServerSide.setResource(Host.server, account.id, type, 20000);
		synced(1, 1);
	}

	/** The arena of the type, once it shows, entered with the mech of the given level in bay 1. */
	void sendsFirstMechTo(int type, String shown, int mechLevel) throws Exception {
		readyForArenas(mechLevel);
		openArena(openMap(8, null, null), type, shown);
		Host.waitFor(() -> enabled("singlearena_button_img"));
		Host.tap(Host.view("singlearena_button_img"));
		sendFirstMech();
	}

	@Test
	public void aSingleAndADualArenaShowTheirHolderAndMechs() throws Exception {
		UUID holder = neighbour(6000, 2000);
		// Two mechs are given, and arena 1 is held with the first and arena 6 with both.
		UUID[] mechs = { ServerSide.giveMech(Host.server, holder, 0, 0, 1), ServerSide.giveMech(Host.server, holder, null, 1, 1) };
		ServerSide.holdArena(Host.server, holder, 8, 1, 0, mechs[0]);
		ServerSide.holdArena(Host.server, holder, 8, 6, 0, mechs);
		ExploreActivity map = openMap(8, null, null);
		openArena(map, 1, "[Mech 01]");
		assertTrue(Host.texts(), Host.texts().contains("[Arena] [10k] [Hold the arena with your mechs to earn its prize.] [olympus] [Age] [just created] [Mech 01] [Frame] [100%] [Fights] [0] [Challenge]"));
		back();
		tapOn(map, arena(map, 6));
		waitForText("[Mech 02]");
		assertTrue(Host.texts(), Host.texts().contains("[Arena] [750k] [olympus] [Age] [just created] [Mech 01] [Frame] [100%] [Fights] [0] [Mech 02] [Frame] [100%] [Fights] [0] [Challenge]"));
	}

	@Test
	public void anEmptyArenaIsEnteredAndHeldWhereItCannotBeAbandonedSoSoon() throws Exception {
		sendsFirstMechTo(0, "The arena is empty.", 1);
		waitForText("Your mechs hold the arena.");
		back();
		waitForText("[tharsis]");
		Host.tap(Host.view("singlearena_button_img"));
		// The holder's own arena just entered cannot be abandoned yet, so the button shows this
		// reason instead.
		waitForText("Possible after 6 hours in the arena or 2 fights.");
		assertTrue(Host.texts(), Host.texts().contains("[Fights] [0] [Abandon]"));
	}

	@Test
	public void anotherColonysArenaIsChallengedAndTheArenaReportOpens() throws Exception {
		UUID holder = neighbour(6000, 2000);
		ServerSide.holdArena(Host.server, holder, 8, 1, 0, ServerSide.giveMech(Host.server, holder, 0, 0, 1));
		sendsFirstMechTo(1, "[Challenge]", 2);
		waitForText("[VICTORY]");
		assertTrue(Host.texts(), Host.texts().contains("[Damage dealt] [20] [Damage taken] [10]"));
		back();
		waitForText("[tharsis] [Age] [just created] [Mech 01] [Frame] [100%] [Fights] [0] [Abandon]");
	}

	@Test
	public void yourOwnArenaHeldLongEnoughIsAbandoned() throws Exception {
		// The arena has been held for 7 hours (7 × 3600000 ms), more than the 6 hours named in the
		// refusal message, so abandoning is allowed.
		ServerSide.holdArena(Host.server, account.id, 8, 0, 7 * 3_600_000L, ServerSide.giveMech(Host.server, account.id, 0, 0, 1));
		synced(1, 1);
		ExploreActivity map = openMap(8, null, null);
		openArena(map, 0, "[Abandon]");
		Host.waitFor(() -> enabled("singlearena_button_img"));
		Host.tap(Host.view("singlearena_button_img"));
		waitForText("Arena abandoned.");
	}

	@Test
	public void missingResourcesOrTechnologyAndABusyArenaGetTheirMessages() throws Exception {
		readyForArenas(1);
		ExploreActivity map = openMap(8, null, null);
		openArena(map, 2, "The arena is empty.");
		// Arena type 2 lists all four missing requirements at once with these levels and stocks.
		tapUntil("singlearena_button_img", "[Requires Scavenger level 2.\nNot enough metal.\nNot enough oil.\nNot enough water.]");
		back();
		back();
		openArena(map, 0, "The arena is empty.");
		Host.waitFor(() -> enabled("singlearena_button_img"));
		UUID other = neighbour(6000, 2000);
		// Another colony takes the arena after its dialog has read it as empty, so the entry finds
		// it busy.
		ServerSide.holdArena(Host.server, other, 8, 0, 0, ServerSide.giveMech(Host.server, other, 0, 0, 1));
		Host.tap(Host.view("singlearena_button_img"));
		sendFirstMech();
		waitForText("The arena is busy. Try again.");
	}

	/** Resources spent since the last sync: the server refuses the entry, and the connecting alert gives way to an error. */
	@Test
	public void anArenaEntryTheServerRefusesEndsInAnError() throws Exception {
		readyForArenas(1);
		ExploreActivity map = openMap(8, null, null);
		openArena(map, 0, "The arena is empty.");
		Host.waitFor(() -> enabled("singlearena_button_img"));
		// Metal is zeroed on the server after the game's last sync, so the app still allows the
		// entry but the server refuses it.
		ServerSide.setResource(Host.server, account.id, 0, 0);
		Host.tap(Host.view("singlearena_button_img"));
		sendFirstMech();
		waitForText(game.getString(R.string.msg_cant_connect));
	}

	@Test
	public void inANeighbourSectorTheGatewayLevelAndTechnologiesGateSitesAndColonies() throws Exception {
		UUID site = ServerSide.site(Host.server, account.id, 9, 12700, 2200, false);
		UUID colony = neighbour(12400, 2000);
		// neighbour places the colony in sector 8, so it is moved to sector 9 here.
		ServerSide.place(Host.server, colony, 9, 12400, 2000);
		ExploreActivity map = openMap(9, null, null);
		tapOn(map, scanFor(map, site, "12544/02048"));
		// Without a sync of technology levels, both requirements are reported for the site in
		// sector 9.
		tapUntil("map_site_button_explore_img", "[Requires Scavenger level 1.\nRequires Gateway level 1.]");
		back();
		back();
		tapOn(map, scanFor(map, colony, "12544/02048"));
		waitForText("[olympus]");
		Host.tap(Host.view("map_colony_button_attack_img"));
		waitForText("[Requires Gateway level 1.]");
		back();
		Host.tap(Host.view("map_colony_button_scan_img"));
		waitForText("[Requires Spy drone level 1.]");
	}

	@Test
	public void aMechThatIsUpgradingCannotBeSent() throws Exception {
		UUID target = neighbour(5200, 1600);
		// The bay-1 mech is put into an upgrade on the server, so no combat-ready mech is
		// available in bay 01.
		ServerSide.setMech(Host.server, account.id, ServerSide.giveMech(Host.server, account.id, 0, 0, 1), 0, 60_000);
		synced(3, 1);
		ExploreActivity map = openMap(8, null, null);
		tapOn(map, scanFor(map, target));
		Host.waitFor(() -> enabled("map_colony_button_attack_img"));
		Host.tap(Host.view("map_colony_button_attack_img"));
		waitForText("[Select mechs]");
		Host.tap(Host.view("map_mech_slot_00"));
		waitForText("[No combat-ready mech available at bay 01]");
		back();
		Host.tap(Host.view("map_mech_button_proceed_img"));
		// Proceeding with no slot picked gives this message instead of an attack.
		waitForText("[Select at least one mech.]");
	}

	@Test
	public void anExplorationThatEndsLeavesItsFindAndItsEventInTheColonyLog() throws Exception {
		UUID id = ServerSide.site(Host.server, account.id, 8, 5100, 1400, false);
		synced(1, 1);
		ExploreActivity map = openMap(8, null, null);
		tapOn(map, scanFor(map, id));
		Host.waitFor(() -> enabled("map_site_button_explore_img"));
		Host.tap(Host.view("map_site_button_explore_img"));
		Host.waitFor(() -> ServerSide.running(Host.server, account.id, false) == 1);
		// The server finishes the running exploration before the game returns to the front and
		// syncs its log.
		ServerSide.finish(Host.server);
		back();
		map.onBackPressed();
		Host.back(map, game);
		waitForText("[Scavengers are back from exploration.]");
		// The metal on the server must come to within 1 of 600.
		assertEquals(600, ServerSide.resource(Host.server, account.id, 0), 1);
	}

	/** The mech selection measures its button once: the footer an arena's selection leaves out must not move it for an attack. */
	@Test
	public void afterAnArenasMechSelectionAnAttackIsStillSent() throws Exception {
		UUID target = neighbour(5200, 1600);
		readyForArenas(1);
		synced(2, 1);
		ExploreActivity map = openMap(8, null, null);
		openArena(map, 0, "The arena is empty.");
		Host.waitFor(() -> enabled("singlearena_button_img"));
		Host.tap(Host.view("singlearena_button_img"));
		Host.waitFor(() -> art("map_mech_slot_00_overlay") == R.drawable.bg_empty);
		Host.tap(Host.view("map_mech_slot_00"));
		// The arena's mech selection is closed without sending, so the attack that follows reuses
		// that selection.
		back();
		back();
		tapOn(map, scanFor(map, target));
		Host.waitFor(() -> enabled("map_colony_button_attack_img"));
		Host.tap(Host.view("map_colony_button_attack_img"));
		Host.waitFor(() -> art("map_mech_slot_00_overlay") == R.drawable.bg_empty);
		Host.tap(Host.view("map_mech_slot_00"));
		waitForText("[available] [1]");
		Host.tap(Host.view("map_mech_button_proceed_img"));
		Host.waitFor(() -> Host.view("map_colony_progress").getVisibility() == View.VISIBLE);
	}
}
