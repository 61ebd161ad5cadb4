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

	/** Sets the level of a building or, with tech, of a technology. */
	public static void setLevel(GameServer server, UUID colony, boolean tech, int type, int level) {
		World world = server.world();
		synchronized (world) {
			ColonyState state = world.colony(colony);
			(tech ? state.techs : state.buildings)[type].level = level;
		}
	}
}
