/*
 * Gateway in a sector with only SectorObject's fields.
 */
package com.lantazo.gos.game.domain.sector;

public class SectorGateway extends SectorObject {
}
