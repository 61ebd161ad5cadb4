/*
 * Response pairing an int response code with a map from Integer keys to Beacon lists through
 * MapResponseMessage; the constructor parameter named list is that map.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.MapResponseMessage;
import com.lantazo.gos.game.domain.Beacon;

import java.util.List;
import java.util.Map;

public class SectorBeaconsSnapshotMessage extends MapResponseMessage<Integer, List<Beacon>> {

	public SectorBeaconsSnapshotMessage() {}
	public SectorBeaconsSnapshotMessage(int response) { super(response); }
	public SectorBeaconsSnapshotMessage(int response, Map<Integer, List<Beacon>> list) {
		super(response,list);
	}

}
