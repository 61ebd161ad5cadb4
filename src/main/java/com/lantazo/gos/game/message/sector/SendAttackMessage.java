package com.lantazo.gos.game.message.sector;

import java.util.List;
import java.util.UUID;

/**
 * A message to send attack (send a fleet to a colony)
 */
public class SendAttackMessage {

	public UUID colony;
	public UUID target;
	public List<UUID> fleet;
	
	/**
	 * Transient fields are left out of default serialization, so they must be set locally.
	 */
	public transient long time;
	public transient int sector;
	public transient int lon;
	public transient int lat;
	
}
