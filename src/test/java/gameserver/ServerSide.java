package gameserver;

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

	/** An attack on its way (arrivesInMs > 0), or called off (arrivesInMs = 0). */
	public static void attack(GameServer server, UUID attacker, UUID target, long arrivesInMs) {
		World world = server.world();
		synchronized (world) {
			if (arrivesInMs > 0) world.reports.attackWarning(world.colony(attacker), world.colony(target), arrivesInMs);
			else world.reports.attackCancelled(world.colony(attacker), world.colony(target));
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
}
