/*
 * Resource pocket whose constructor fixes the type code to 1, oil.
 */
package com.lantazo.gos.game.domain.sector;

public class OilPocket extends ResourcePocket {
    public OilPocket() {
        type = 1;
    }
}
