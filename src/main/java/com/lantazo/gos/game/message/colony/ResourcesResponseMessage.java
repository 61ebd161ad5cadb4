/*
 * Sends a list of Resource objects through ListResponseMessage. The constructors hand the
 * messageId and the list to the superclass as they are.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.Resource;

import java.util.List;

public class ResourcesResponseMessage extends ListResponseMessage<Resource>
{
    public ResourcesResponseMessage() { }

    public ResourcesResponseMessage(int messageId) {
        super(messageId);
    }

    public ResourcesResponseMessage(int messageId, List<Resource> list) {
        super(messageId, list);
    }
}
