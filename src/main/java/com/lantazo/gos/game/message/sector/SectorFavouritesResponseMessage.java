/*
 * Response pairing an int response code with a list of SectorFavourite entries through
 * ListResponseMessage; it can be built empty, from the code alone, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.sector.SectorFavourite;

import java.util.List;

public class SectorFavouritesResponseMessage extends ListResponseMessage<SectorFavourite> {
	public SectorFavouritesResponseMessage() {}

	public SectorFavouritesResponseMessage(int response) {
		super(response);
	}

	public SectorFavouritesResponseMessage(int response, List<SectorFavourite> list) {
		super(response,list);
	}
}
