/*
 * Base message type whose only payload is the target colony's UUID; the no-argument constructor
 * leaves it null.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class CloudMessage {

	public UUID colony;

	public CloudMessage() {
	}

	public CloudMessage(UUID colony) {
		this.colony = colony;
	}

}
