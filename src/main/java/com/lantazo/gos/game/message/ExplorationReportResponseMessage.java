/*
 * Response wrapping one ExplorationReport. Its constructors forward the code and optional report
 * to ObjectResponseMessage.
 */
package com.lantazo.gos.game.message;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.ExplorationReport;

public class ExplorationReportResponseMessage extends ObjectResponseMessage<ExplorationReport> {

    public ExplorationReportResponseMessage() {}

    public ExplorationReportResponseMessage(int code) {
        super(code);
    }
    
    public ExplorationReportResponseMessage(int code, ExplorationReport data) {
        super(code, data);
    }
}
