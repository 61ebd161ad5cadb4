/*
 * Resource pocket whose constructor fixes the type code to 0, metal.
 */
package com.lantazo.gos.game.domain.sector;

public class MetalPocket extends ResourcePocket {
    public MetalPocket() {
        type = 0;
    }
}
