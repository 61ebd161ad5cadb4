/*
 * Resource pocket whose constructor fixes the type code to 2, water.
 */
package com.lantazo.gos.game.domain.sector;

public class WaterPocket extends ResourcePocket {
    public WaterPocket() {
        type = 2;
    }
}
