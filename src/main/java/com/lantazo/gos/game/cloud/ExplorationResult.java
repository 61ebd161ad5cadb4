/*
 * Message to a colony with the metal, oil and water yield of an exploration, held as ints where
 * BattleResult uses longs.
 */
package com.lantazo.gos.game.cloud;

import java.util.UUID;

public class ExplorationResult extends CloudMessage {

    public int metal;
    public int oil;
    public int water;

    public ExplorationResult() {
    }

    public ExplorationResult(UUID colony) {
        super(colony);
    }

}
