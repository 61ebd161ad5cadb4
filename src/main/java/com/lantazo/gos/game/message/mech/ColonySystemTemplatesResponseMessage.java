/*
 * Sends a list of ColonySystemTemplate objects through ListResponseMessage. Each constructor
 * forwards its messageId, and the list when supplied, to the superclass without copying or
 * checking it.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.mech.ColonySystemTemplate;

import java.util.List;

public class ColonySystemTemplatesResponseMessage extends ListResponseMessage<ColonySystemTemplate>
{
    public ColonySystemTemplatesResponseMessage() { }

    public ColonySystemTemplatesResponseMessage(int messageId) {
        super(messageId);
    }

    public ColonySystemTemplatesResponseMessage(int messageId, List<ColonySystemTemplate> list) {
        super(messageId, list);
    }
}
