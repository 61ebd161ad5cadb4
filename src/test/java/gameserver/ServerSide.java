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
}
