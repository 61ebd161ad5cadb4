/*
 * Holds the most recently recorded event under the object's lock, so other threads can ask whether
 * it was local or remote.
 */
package com.lantazo.gos.core.bus;

public class EventTrace {
    Event event = null;

    public synchronized void record(Event event)
    {
        this.event = event;
    }

    public synchronized boolean hasData()
    {
        return event != null;
    }

    public synchronized boolean isLocal()
    {
        return hasData() && event.isPayloadLocal();
    }

    public synchronized boolean isRemote()
    {
        return hasData() && event.isPayloadRemote();
    }
}
