/*
 * Carries only an int response code, which it passes to ResponseMessage, and adds no payload.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ResponseMessage;

public class LeaveArenaResponseMessage extends ResponseMessage {

	public LeaveArenaResponseMessage() {}
	
	public LeaveArenaResponseMessage(int response) {
		super(response);
	}
	
}
