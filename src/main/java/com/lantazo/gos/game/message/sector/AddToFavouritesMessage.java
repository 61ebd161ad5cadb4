/*
 * Request payload of public fields: an auth string, a colony UUID, an int type and a sector
 * object.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.game.domain.sector.SectorObject;

import java.util.UUID;

public class AddToFavouritesMessage {
	public String auth;
	public UUID colonyId;
	public int type;
	public SectorObject object;

}
