/*
 * A ResponseMessage bundling the colony, its buildings, resources and technologies, all as public
 * fields without accessors. The status constructor only passes the status to the superclass and
 * leaves every field null.
 */
package com.lantazo.gos.game.message;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;

import java.util.List;

/**
 * The colony's whole state; timestamp is the server's newest beacon time.
 */
public class SyncResponseMessage extends ResponseMessage {

	public Colony colony;
	public List<Building> buildings;
	public List<Resource> resources;
	public List<Technology> technologies;
	/**
	 * A boxed Long, so a reply without a timestamp leaves it null instead of 0.
	 */
	public Long timestamp;

	public SyncResponseMessage() {
	}

	public SyncResponseMessage(int status) {
		super(status);
	}
}
