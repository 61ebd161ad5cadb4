/*
 * Adds a list of fleet UUIDs to the arena request fields it inherits.
 */
package com.lantazo.gos.game.message.sector;

import java.util.List;
import java.util.UUID;

public class EnterArenaMessage extends LeaveArenaMessage {
	public List<UUID> fleet;
}
