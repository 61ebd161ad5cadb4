/*
 * Carries one MechSlot as an ObjectResponseMessage payload. MechAttachResponseMessage extends this
 * class, so any change made here also changes that message.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.mech.MechSlot;

public class MechDetachResponseMessage extends ObjectResponseMessage<MechSlot>
{
    public MechDetachResponseMessage() { }

    public MechDetachResponseMessage(int messageId) {
        super(messageId);
    }

    public MechDetachResponseMessage(int messageId, MechSlot slot) {
        super(messageId, slot);
    }
}
