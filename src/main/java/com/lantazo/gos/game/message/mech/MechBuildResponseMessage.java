/*
 * Carries one Mech as the payload of an ObjectResponseMessage. The constructors pass the messageId
 * and the mech through unchanged.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.mech.Mech;

public class MechBuildResponseMessage extends ObjectResponseMessage<Mech>
{
    public MechBuildResponseMessage() { }

    public MechBuildResponseMessage(int messageId) {
        super(messageId);
    }

    public MechBuildResponseMessage(int messageId, Mech mech) {
        super(messageId, mech);
    }
}
