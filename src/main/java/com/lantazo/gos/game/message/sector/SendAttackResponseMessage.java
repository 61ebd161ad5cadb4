/*
 * Response holding an int response code, passed to ResponseMessage, plus a SectorColonyUse and a
 * list of Mech objects kept in its own public fields; the three-argument constructor sets all
 * three, and the other constructors leave both fields null.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;

import java.util.List;

public class SendAttackResponseMessage extends ResponseMessage {

	public SectorColonyUse colonyUse;
	public List<Mech> mechs;
	
	public SendAttackResponseMessage() {}
	public SendAttackResponseMessage(int response) { super(response); }
	public SendAttackResponseMessage(int response, SectorColonyUse colonyUse, List<Mech> mechs) {
		super(response);
		this.mechs = mechs;
		this.colonyUse = colonyUse;
	}
	
}
