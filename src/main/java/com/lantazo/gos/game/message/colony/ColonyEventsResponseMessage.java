/*
 * Returns a list of Event objects in a ResponseMessage, together with a serverTime stamp. Both
 * fields are public and also have getters and setters.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.stream.Event;

import java.util.List;

public class ColonyEventsResponseMessage extends ResponseMessage
{
    public List<Event> events;
    /**
     * Each constructor captures System.currentTimeMillis() when the object is built; setServerTime
     * can replace that value.
     */
    public long        serverTime = System.currentTimeMillis();

    public ColonyEventsResponseMessage() { }

    public ColonyEventsResponseMessage(int messageId) {
        super(messageId);
    }

    /**
     * Chains to the id-only constructor so the superclass gets messageId, then keeps the events
     * list reference as given.
     */
    public ColonyEventsResponseMessage(int messageId, List<Event> events) {
        this(messageId);
        this.events = events;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
