/*
 * Message to a colony giving the time left before an incoming attack arrives.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class AttackWarning extends CloudMessage {

	public long timeTillAttack;

	public AttackWarning() {
	}

	public AttackWarning(UUID colony) {
		super(colony);
	}

}
