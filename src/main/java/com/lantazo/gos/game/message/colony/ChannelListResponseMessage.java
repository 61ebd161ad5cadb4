/*
 * Sends a list of Channel objects through ListResponseMessage, plus a serverTime stamp that is
 * public and also exposed through a getter and setter.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.Channel;

import java.util.List;

public class ChannelListResponseMessage extends ListResponseMessage<Channel>
{
    /**
     * Each constructor sets this to the creating machine's clock in epoch milliseconds when the
     * object is built; setServerTime overwrites it.
     */
    public long serverTime = System.currentTimeMillis();

    public ChannelListResponseMessage() { }

    public ChannelListResponseMessage(int messageId) {
        super(messageId);
    }

    public ChannelListResponseMessage(int messageId, List<Channel> list) {
        super(messageId, list);
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
