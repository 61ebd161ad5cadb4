/*
 * Response pairing an int response code with a list of SectorSite entries through
 * ListResponseMessage; it can be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorSite;

import java.util.List;

public class SectorSitesResponseMessage extends ListResponseMessage<SectorSite> {
	public SectorSitesResponseMessage() {}

	public SectorSitesResponseMessage(int response) {
		super(response);
	}

	public SectorSitesResponseMessage(int response, List<SectorSite> list) {
		super(response,list);
	}
}
