/*
 * Pairs a UUID with a token string. The no-argument constructor leaves both null.
 */
package com.lantazo.gos.account.message;

import java.util.UUID;

public class UpdateTokenMessage {
	
	public UUID id;
	public String token;
	
	public UpdateTokenMessage() {
	}
	
	public UpdateTokenMessage(UUID id, String token) {
		this.id = id;
		this.token = token;
	}

}
