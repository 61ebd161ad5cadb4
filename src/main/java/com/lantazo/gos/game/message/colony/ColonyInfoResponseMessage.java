/*
 * Carries one ColonyInfo as an ObjectResponseMessage payload. Its constructors pass the messageId
 * and the colony info straight to the superclass.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.ColonyInfo;

public class ColonyInfoResponseMessage extends ObjectResponseMessage<ColonyInfo>
{
    public ColonyInfoResponseMessage() { }

    public ColonyInfoResponseMessage(int messageId) {
        super(messageId);
    }

    public ColonyInfoResponseMessage(int messageId, ColonyInfo colony) {
        super(messageId, colony);
    }
}
