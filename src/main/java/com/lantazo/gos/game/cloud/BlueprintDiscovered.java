/*
 * Message to a colony naming, by integer type code, a blueprint it has discovered.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class BlueprintDiscovered extends CloudMessage {

	public int type;

	public BlueprintDiscovered() {
	}

	public BlueprintDiscovered(UUID colony, int type) {
		super(colony);
		this.type = type;
	}

}
