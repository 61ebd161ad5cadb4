/*
 * Reply that adds a colony UUID to the status code.
 */
package com.lantazo.gos.account.message;

import com.lantazo.gos.ResponseMessage;

import java.util.UUID;

public class SessionResponseMessage extends ResponseMessage {

	public UUID colonyId;
	
	/**
	 * Only constructor, so every instance is built with both a status and a colony id.
	 */
	public SessionResponseMessage(int status, UUID colonyId) {
		super(status);
		this.colonyId = colonyId;
	}

	
}
