/*
 * Message with no payload telling a colony that an exploration failed.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class ExplorationFailure extends CloudMessage {

	public ExplorationFailure() {
	}

	public ExplorationFailure(UUID colony) {
		super(colony);
	}

}
