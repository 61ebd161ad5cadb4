/*
 * Carries one MechSlotTemplate as the payload of an ObjectResponseMessage. The constructors
 * forward the messageId and the template to the superclass without changing them.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.mech.MechSlotTemplate;

public class MechSlotTemplateResponseMessage extends ObjectResponseMessage<MechSlotTemplate>
{
    public MechSlotTemplateResponseMessage() { }

    public MechSlotTemplateResponseMessage(int messageId) {
        super(messageId);
    }

    public MechSlotTemplateResponseMessage(int messageId, MechSlotTemplate mechSlot) {
        super(messageId, mechSlot);
    }
}
