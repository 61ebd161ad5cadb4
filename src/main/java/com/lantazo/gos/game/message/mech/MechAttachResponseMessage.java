/*
 * Extends MechDetachResponseMessage, so it carries the same single MechSlot payload. Each
 * constructor only forwards its arguments to that class.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.game.domain.mech.MechSlot;

public class MechAttachResponseMessage extends MechDetachResponseMessage
{
    public MechAttachResponseMessage() { }

    public MechAttachResponseMessage(int messageId) {
        super(messageId);
    }

    public MechAttachResponseMessage(int messageId, MechSlot slot) {
        super(messageId, slot);
    }
}
