/*
 * Immutable message posted by a user for a colony and stamped with its creation time.
 */
package com.lantazo.gos.game.domain;

import java.util.UUID;

public class Beacon {

	public final UUID colonyId;
	public final String username;
	public final String message;
	public final long timestamp;

	public Beacon(UUID colonyId, String username, String message, long date) {
		this.colonyId = colonyId;
		this.username = username;
		this.message = message;
		this.timestamp = date;
	}

	/**
	 * Stamps the beacon with the current wall-clock time in milliseconds since the epoch.
	 */
	public Beacon(UUID colonyId, String username, String message) {
		this(colonyId, username, message, System.currentTimeMillis());
	}

}
