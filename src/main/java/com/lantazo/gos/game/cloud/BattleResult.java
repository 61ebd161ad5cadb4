/*
 * Message to a colony with the damage dealt and taken in a battle and the metal, oil and water
 * amounts it involved.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class BattleResult extends CloudMessage {

	public int damageTaken;
	public int damageDealt;

	public long metal;
	public long oil;
	public long water;

	public BattleResult() {
	}

	public BattleResult(UUID colony) {
		super(colony);
	}

}
