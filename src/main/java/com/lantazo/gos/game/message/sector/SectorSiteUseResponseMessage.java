/*
 * Response wrapping one SectorSiteUse with an int response code through ObjectResponseMessage; it
 * can be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorSiteUse;

public class SectorSiteUseResponseMessage extends ObjectResponseMessage<SectorSiteUse> {

	public SectorSiteUseResponseMessage() {}
	public SectorSiteUseResponseMessage(int response) { super(response); }
	public SectorSiteUseResponseMessage(int response, SectorSiteUse obj) {
		super(response,obj);
	}

}
