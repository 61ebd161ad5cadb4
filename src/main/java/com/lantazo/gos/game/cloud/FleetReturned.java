/*
 * Message with no payload telling a colony that its fleet has returned.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class FleetReturned extends CloudMessage {

	public FleetReturned() {
	}

	public FleetReturned(UUID colony) {
		super(colony);
	}

}
