/*
 * Home colony type that adds no fields to SectorColony.
 */
package com.lantazo.gos.game.domain.sector;

public class HomeColony extends SectorColony {
}
