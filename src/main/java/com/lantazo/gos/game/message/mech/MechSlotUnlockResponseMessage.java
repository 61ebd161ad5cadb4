/*
 * Carries one MechSlot as an ObjectResponseMessage payload. The constructors forward the messageId
 * and the slot to the superclass as they are.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.mech.MechSlot;

public class MechSlotUnlockResponseMessage extends ObjectResponseMessage<MechSlot>
{
    public MechSlotUnlockResponseMessage() { }

    public MechSlotUnlockResponseMessage(int messageId) {
        super(messageId);
    }

    public MechSlotUnlockResponseMessage(int messageId, MechSlot slot) {
        super(messageId, slot);
    }
}
