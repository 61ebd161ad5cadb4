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

	/** Moves the colony to a sector and position on its map. */
	public static void place(GameServer server, UUID colony, int sector, int lon, int lat) {
		synchronized (server.world()) {
			Dto.Colony c = server.world().colony(colony).colony;
			c.sector = sector;
			c.lon = lon;
			c.lat = lat;
		}
	}

	public static void setTechnology(GameServer server, UUID colony, int type, int level) {
		synchronized (server.world()) {
			server.world().colony(colony).techs[type].level = level;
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
}
