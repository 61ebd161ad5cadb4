/*
 * Response holding an int response code and an optional BattleReport, both passed to
 * ObjectResponseMessage's constructors; the empty constructor supplies neither.
 */
package com.lantazo.gos.game.message.sector;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.BattleReport;

public class EnterArenaResponseMessage extends ObjectResponseMessage<BattleReport> {
	public EnterArenaResponseMessage() {}
	public EnterArenaResponseMessage(int response) { super(response); }
	public EnterArenaResponseMessage(int response, BattleReport obj) {
		super(response,obj);
	}
}
