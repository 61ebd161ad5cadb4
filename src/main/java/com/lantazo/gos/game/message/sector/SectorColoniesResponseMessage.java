/*
 * Response pairing an int response code with a list of SectorColony entries through
 * ListResponseMessage; it can be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorColony;

import java.util.List;

public class SectorColoniesResponseMessage extends ListResponseMessage<SectorColony> {

	public SectorColoniesResponseMessage() {}

	public SectorColoniesResponseMessage(int response) {
		super(response);
	}

	public SectorColoniesResponseMessage(int response, List<SectorColony> list) {
		super(response,list);
	}

}
