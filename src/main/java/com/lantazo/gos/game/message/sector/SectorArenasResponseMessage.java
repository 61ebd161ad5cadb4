/*
 * Response pairing an int response code with a list of SectorArena entries through
 * ListResponseMessage; it can be built empty, from the code alone, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorArena;

import java.util.List;

public class SectorArenasResponseMessage extends ListResponseMessage<SectorArena> {
	public SectorArenasResponseMessage() {}

	public SectorArenasResponseMessage(int response) {
		super(response);
	}

	public SectorArenasResponseMessage(int response, List<SectorArena> list) {
		super(response,list);
	}

}
