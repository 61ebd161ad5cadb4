package gameserver;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Changes made on the server's side, as another player or the game would make them.
 */
public class ServerSide {

	public static void setResource(GameServer server, UUID colony, int type, int value) {
		World world = server.world();
		synchronized (world) {
			ColonyState state = world.colony(colony);
			state.resources[type] = value;
		}
	}

	// ---- mech bay: what the game gives or changes on its side

	/** A mech of the blueprint's make, in the given slot (null: floating); its id. */
	public static UUID giveMech(GameServer server, UUID colony, Integer slot, int type, int level) {
		synchronized (server.world()) {
			ColonyState state = server.world().colony(colony);
			Dto.MechBlueprint b = Rules.blueprint(type, level);
			Dto.Mech m = new Dto.Mech();
			m.id = UUID.randomUUID();
			m.type = type;
			m.level = level;
			m.weapons = b.weapons;
			m.systems = b.systems;
			m.frame = b.frame;
			state.mechs.put(m.id, m);
			if (slot != null) state.slots.put(slot, new Dto.MechSlot(slot, m.id));
			return m.id;
		}
	}

	/** Frame damage of a mech (seven 5-bit values) and the time its running upgrade still takes. */
	public static void setMech(GameServer server, UUID colony, UUID mech, long frameDamage, long upgradeLeftMs) {
		synchronized (server.world()) {
			Dto.Mech m = server.world().colony(colony).mechs.get(mech);
			m.frameDamage = frameDamage;
			if (upgradeLeftMs > 0) {
				m.upgradeEnd = System.currentTimeMillis() + upgradeLeftMs;
				m.upgradeTimeTotal = 60_000L;
			}
			MechBay.settle(m, System.currentTimeMillis());
		}
	}

	/** Level of a building (buildings == true) or technology, with no upgrade running. */
	public static void setLevel(GameServer server, UUID colony, boolean building, int type, int level) {
		synchronized (server.world()) {
			ColonyState state = server.world().colony(colony);
			(building ? state.buildings : state.techs)[type].level = level;
			(building ? state.buildings : state.techs)[type].upgradeEnd = 0;
		}
	}

	public static void setBlueprint(GameServer server, UUID colony, int type, int complete) {
		synchronized (server.world()) {
			server.world().colony(colony).blueprints.put(type, complete);
		}
	}

	/** The open slots: index -> mech id (or null). */
	public static java.util.Map<Integer, UUID> slots(GameServer server, UUID colony) {
		synchronized (server.world()) {
			java.util.Map<Integer, UUID> out = new java.util.TreeMap<>();
			server.world().colony(colony).slots.forEach((i, s) -> out.put(i, s.mech));
			return out;
		}
	}

	/** Moves the colony to a sector and position on its map. */
	public static void place(GameServer server, UUID colony, int sector, int lon, int lat) {
		synchronized (server.world()) {
			Dto.Colony c = server.world().colony(colony).colony;
			c.sector = sector;
			c.lon = lon;
			c.lat = lat;
		}
	}

	public static int resource(GameServer server, UUID colony, int type) {
		synchronized (server.world()) {
			return (int) server.world().colony(colony).resources[type];
		}
	}

	/** A new site on a sector map; with exploring, the colony's drones are on their way to it. */
	public static UUID site(GameServer server, UUID colony, int sector, int x, int y, boolean exploring) {
		synchronized (server.world()) {
			Dto.SectorSite site = Sectors.site(sector, x, y, 0, false);
			server.sectors.sites(sector).add(site);
			if (exploring) server.sectors.explorations.computeIfAbsent(colony, k -> new ArrayList<>()).add(site);
			return site.id;
		}
	}

	/** The colony's mechs are on their way to the target colony. */
	public static void attacking(GameServer server, UUID colony, UUID target) {
		synchronized (server.world()) {
			Dto.SectorColony t = Sectors.sectorColony(server.world().colony(target), System.currentTimeMillis());
			server.sectors.attacks.computeIfAbsent(colony, k -> new ArrayList<>()).add(t);
		}
	}

	public static int beaconReports(GameServer server) {
		World world = server.world();
		synchronized (world) {
			return world.beaconReports.size();
		}
	}

	public static long lastIncoming(GameServer server, UUID colony) {
		World world = server.world();
		synchronized (world) {
			return world.lastIncoming(colony);
		}
	}

	/** An attack of one colony on another ends: loot {metal, oil, water}, damage dealt and taken. */
	public static UUID battle(GameServer server, UUID attacker, UUID defender, int[] loot, int dealt, int taken) {
		World world = server.world();
		synchronized (world) {
			return world.reports.battle(world.colony(attacker), world.colony(defender), loot, dealt, taken).id;
		}
	}

	public static UUID arena(GameServer server, UUID entrant, UUID holder, int[] loot, int dealt, int taken) {
		World world = server.world();
		synchronized (world) {
			return world.reports.arena(world.colony(entrant), world.colony(holder), loot, dealt, taken).id;
		}
	}

	public static UUID exploration(GameServer server, UUID colony, int sector, int type, int lon, int lat, int[] found) {
		World world = server.world();
		synchronized (world) {
			return world.reports.exploration(world.colony(colony), sector, type, lon, lat, found).id;
		}
	}

	public static void announce(GameServer server, int type, String text) {
		World world = server.world();
		synchronized (world) {
			world.reports.announce(type, text);
		}
	}

	public static String gcmToken(GameServer server, UUID colony) {
		World world = server.world();
		synchronized (world) {
			return world.colony(colony).gcmToken;
		}
	}

	public static void setGcmToken(GameServer server, UUID colony, String token) {
		World world = server.world();
		synchronized (world) {
			world.colony(colony).gcmToken = token;
		}
	}

	/** How many explorations (or attacks) of the colony are running. */
	public static long running(GameServer server, UUID colony, boolean attacks) {
		synchronized (server.world()) {
			return (attacks ? server.sectorUse.attacks : server.sectorUse.explorations).stream().filter(r -> r.colony.equals(colony)).count();
		}
	}

	/** Every running exploration and attack ends now. */
	public static void finish(GameServer server) {
		synchronized (server.world()) {
			server.sectorUse.explorations.forEach(r -> r.end = 0);
			server.sectorUse.attacks.forEach(r -> r.end = 0);
			server.sectorUse.settle();
		}
	}

	/** The colony holds the sector's arena of a type with its mechs, entered heldMs ago. */
	public static void holdArena(GameServer server, UUID colony, int sector, int type, long heldMs, UUID... mechs) {
		synchronized (server.world()) {
			Dto.SectorSite site = server.sectors.arenas(sector).get(type);
			SectorUse.Arena arena = server.sectorUse.arenas.computeIfAbsent(site.id, k -> new SectorUse.Arena());
			server.sectorUse.hold(arena, site.id, server.world().colony(colony), new ArrayList<>(java.util.Arrays.asList(mechs)));
			arena.entered -= heldMs;
			site.version++;
		}
	}

	/** Sector maps as on a fresh server: the colonies of earlier tests leave every map. */
	public static void freshSectors(GameServer server) {
		synchronized (server.world()) {
			for (ColonyState c : server.world().colonies.values()) c.colony.sector = 0;
			for (java.util.Map<?, ?> m : java.util.List.of(server.sectors.sites, server.sectors.arenas, server.sectors.explorations,
					server.sectors.attacks, server.sectorUse.fatigue, server.sectorUse.favourites, server.sectorUse.arenas)) m.clear();
			server.sectorUse.explorations.clear();
			server.sectorUse.attacks.clear();
		}
	}
}
