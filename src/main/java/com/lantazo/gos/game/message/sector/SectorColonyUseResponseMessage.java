/*
 * Response wrapping one SectorColonyUse with an int response code through ObjectResponseMessage;
 * it can be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;

public class SectorColonyUseResponseMessage extends ObjectResponseMessage<SectorColonyUse> {

	public SectorColonyUseResponseMessage() {}
	public SectorColonyUseResponseMessage(int response) { super(response); }
	public SectorColonyUseResponseMessage(int response, SectorColonyUse obj) {
		super(response,obj);
	}

}
