/*
 * Carries one Channel as the payload of an ObjectResponseMessage. The constructors forward their
 * arguments to the superclass.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.Channel;

public class ChannelResponseMessage extends ObjectResponseMessage<Channel>
{
    public ChannelResponseMessage() { }

    public ChannelResponseMessage(int messageId) {
        super(messageId);
    }

    public ChannelResponseMessage(int messageId, Channel channel) {
        super(messageId, channel);
    }
}
