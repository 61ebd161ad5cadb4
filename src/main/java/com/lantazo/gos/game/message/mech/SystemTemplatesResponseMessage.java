/*
 * Sends a list of SystemTemplate objects through ListResponseMessage. Each constructor forwards
 * its messageId, and the list if given, to the superclass unchanged.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.mech.SystemTemplate;

import java.util.List;

public class SystemTemplatesResponseMessage extends ListResponseMessage<SystemTemplate>
{
    public SystemTemplatesResponseMessage() { }

    public SystemTemplatesResponseMessage(int messageId) {
        super(messageId);
    }

    public SystemTemplatesResponseMessage(int messageId, List<SystemTemplate> list) {
        super(messageId, list);
    }
}
