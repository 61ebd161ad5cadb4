/*
 * Carries one Building as the payload of an ObjectResponseMessage. Each constructor passes its
 * messageId, and the building if given, unchanged to the superclass.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.Building;

public class BuildingResponseMessage extends ObjectResponseMessage<Building>
{
    public BuildingResponseMessage() { }

    public BuildingResponseMessage(int messageId) {
        super(messageId);
    }

    public BuildingResponseMessage(int messageId, Building building) {
        super(messageId, building);
    }
}
