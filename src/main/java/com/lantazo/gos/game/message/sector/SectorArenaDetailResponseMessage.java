/*
 * Response wrapping a single SectorArenaDetail with an int response code through
 * ObjectResponseMessage; it can be built empty, from the code alone, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorArenaDetail;

public class SectorArenaDetailResponseMessage extends ObjectResponseMessage<SectorArenaDetail> {
	public SectorArenaDetailResponseMessage() {}
	public SectorArenaDetailResponseMessage(int response) { super(response); }
	public SectorArenaDetailResponseMessage(int response, SectorArenaDetail obj) {
		super(response,obj);
	}
}
