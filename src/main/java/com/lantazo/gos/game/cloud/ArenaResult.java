/*
 * Battle result subtype with the same damage and resource fields, addressed to one colony.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class ArenaResult extends BattleResult {

	public ArenaResult() {
	}

	public ArenaResult(UUID colony) {
		super(colony);
	}

}
