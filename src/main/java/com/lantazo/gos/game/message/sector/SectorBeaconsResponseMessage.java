/*
 * Response pairing an int response code with a list of Beacon entries through ListResponseMessage;
 * it can be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.Beacon;

import java.util.List;

public class SectorBeaconsResponseMessage extends ListResponseMessage<Beacon> {

	public SectorBeaconsResponseMessage() {}
	public SectorBeaconsResponseMessage(int response) { super(response); }
	public SectorBeaconsResponseMessage(int response, List<Beacon> list) {
		super(response,list);
	}

}
