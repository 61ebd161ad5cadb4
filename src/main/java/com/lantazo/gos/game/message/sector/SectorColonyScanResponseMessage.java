/*
 * Response wrapping one ColonyScan with an int response code through ObjectResponseMessage; it can
 * be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.ColonyScan;

public class SectorColonyScanResponseMessage extends ObjectResponseMessage<ColonyScan> {
	public SectorColonyScanResponseMessage() {}
	public SectorColonyScanResponseMessage(int response) { super(response); }
	public SectorColonyScanResponseMessage(int response, ColonyScan obj) {
		super(response,obj);
	}

}
