/*
 * Carries one Colony as the payload of an ObjectResponseMessage. The constructors forward their
 * arguments unchanged.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.Colony;

public class ColonyResponseMessage extends ObjectResponseMessage<Colony>
{
    public ColonyResponseMessage() { }

    public ColonyResponseMessage(int messageId) {
        super(messageId);
    }

    public ColonyResponseMessage(int messageId, Colony colony) {
        super(messageId, colony);
    }
}
