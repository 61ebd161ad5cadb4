/*
 * Sends a list of ColonyBlueprint objects through ListResponseMessage. Each constructor hands its
 * messageId, and the list if given, to the superclass unchanged.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.mech.ColonyBlueprint;

import java.util.List;

public class ColonyBlueprintsResponseMessage extends ListResponseMessage<ColonyBlueprint>
{
    public ColonyBlueprintsResponseMessage() { }

    public ColonyBlueprintsResponseMessage(int messageId) {
        super(messageId);
    }

    public ColonyBlueprintsResponseMessage(int messageId, List<ColonyBlueprint> list) {
        super(messageId, list);
    }
}
