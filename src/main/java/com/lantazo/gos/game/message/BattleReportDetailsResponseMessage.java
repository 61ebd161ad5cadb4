/*
 * Response carrying a list of battle report entries. Its constructors pass a code, and optionally
 * the list, straight to ListResponseMessage.
 */
package com.lantazo.gos.game.message;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.BattleReportEntry;

import java.util.List;

public class BattleReportDetailsResponseMessage extends ListResponseMessage<BattleReportEntry> {

    public BattleReportDetailsResponseMessage() {}

    public BattleReportDetailsResponseMessage(int code) {
        super(code);
    }
    
    public BattleReportDetailsResponseMessage(int code, List<BattleReportEntry> data) {
        super(code, data);
    }
}
