/*
 * Carries one MechBlueprint as an ObjectResponseMessage payload. The constructors forward the
 * messageId and the blueprint to the superclass without changing them.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.mech.MechBlueprint;

public class BlueprintResponseMessage extends ObjectResponseMessage<MechBlueprint>
{
    public BlueprintResponseMessage() { }

    public BlueprintResponseMessage(int messageId) {
        super(messageId);
    }

    public BlueprintResponseMessage(int messageId, MechBlueprint blueprint) {
        super(messageId, blueprint);
    }
}
