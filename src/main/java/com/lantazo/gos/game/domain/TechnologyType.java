/*
 * Lists the technologies, each with a fixed integer code that matches its declaration position,
 * from 0 to 11.
 */
package com.lantazo.gos.game.domain;

public enum TechnologyType {

	SKYLINK(0), SCVNGR(1), SPYDRONE(2), GATEWAY(3), SILO(4), SHIELD(5), STEALTH(6), BIOLINK(7), ARMORCORE(8), PANZERFAUST(9), SENSORTEC(
			10), ENERGIA(11);

	int type;

	TechnologyType(int type) {
		this.type = type;
	}

	public int type() {
		return type;
	}

}
