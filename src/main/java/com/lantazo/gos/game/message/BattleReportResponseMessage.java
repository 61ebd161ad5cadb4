/*
 * Response wrapping one BattleReport. Its constructors forward the code and optional report to
 * ObjectResponseMessage.
 */
package com.lantazo.gos.game.message;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.BattleReport;

public class BattleReportResponseMessage extends ObjectResponseMessage<BattleReport> {

    public BattleReportResponseMessage() {}

    public BattleReportResponseMessage(int code) {
        super(code);
    }
    
    public BattleReportResponseMessage(int code, BattleReport data) {
        super(code, data);
    }
}
