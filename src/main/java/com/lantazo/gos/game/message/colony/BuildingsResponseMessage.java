/*
 * Sends a list of Building objects through ListResponseMessage. The constructors forward the
 * messageId and the list to the superclass without touching them.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.Building;

import java.util.List;

public class BuildingsResponseMessage extends ListResponseMessage<Building>
{
    public BuildingsResponseMessage() { }

    public BuildingsResponseMessage(int messageId) {
        super(messageId);
    }

    public BuildingsResponseMessage(int messageId, List<Building> list) {
        super(messageId, list);
    }
}
