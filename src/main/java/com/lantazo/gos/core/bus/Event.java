/*
 * Base for bus events that carry a typed payload and a flag saying whether the event came from a
 * local source. Events default to remote.
 */
package com.lantazo.gos.core.bus;

public abstract class Event<T> {
    T payload;
    boolean local;

    /**
     * Leaves the payload null and local false.
     */
    public Event()
    {

    }

    public Event(T payload)
    {
        this.payload = payload;
        this.local = false;
    }

    public Event(T payload, boolean local)
    {
        this(payload);
        this.local = local;
    }

    public T getPayload()
    {
        return payload;
    }

    public boolean isPayloadRemote()
    {
        return !local;
    }

    public boolean isPayloadLocal()
    {
        return local;
    }
}
