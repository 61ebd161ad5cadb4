/*
 * Message to a colony naming, by integer type code, a blueprint that has completed.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class BlueprintComplete extends CloudMessage {

	public int type;

	public BlueprintComplete() {
	}

	public BlueprintComplete(UUID colony, int type) {
		super(colony);
		this.type = type;
	}

}
