/*
 * Sends an announcement string as the payload of an ObjectResponseMessage. It can be built with no
 * arguments, with a messageId only, or with a messageId and the text.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ObjectResponseMessage;

public class AnnouncementResponseMessage extends ObjectResponseMessage<String>
{
    public AnnouncementResponseMessage() { }

    public AnnouncementResponseMessage(int messageId) {
        super(messageId);
    }

    public AnnouncementResponseMessage(int messageId, String announcement) {
        super(messageId, announcement);
    }

}
