/*
 * Response wrapping one SectorInfo with an int response code through ObjectResponseMessage; it can
 * be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorInfo;

public class SectorInfoResponseMessage extends ObjectResponseMessage<SectorInfo> {

	public SectorInfoResponseMessage() {}
	public SectorInfoResponseMessage(int response) { super(response); }
	public SectorInfoResponseMessage(int response, SectorInfo obj) {
		super(response,obj);
	}

}
