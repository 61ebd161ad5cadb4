/*
 * Request fields: an auth string, arena and colony UUIDs, and a long arena version.
 */
package com.lantazo.gos.game.message.sector;

import java.util.UUID;

public class LeaveArenaMessage {
	public String auth;
	public UUID arena;
	public UUID colony;
	public long arenaVersion;
}
