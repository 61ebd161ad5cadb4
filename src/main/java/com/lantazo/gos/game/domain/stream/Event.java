/*
 * Stream event with an id, a numeric type, a timestamp and UUIDs for subject, context and
 * attributes. Equality and hashing use only id, while compareTo orders by timestamp. Two distinct
 * events with the same timestamp therefore compare as 0 but stay unequal.
 */
package com.lantazo.gos.game.domain.stream;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Event implements Comparable<Event>{

    public UUID id;
    public int type;
    @SerializedName("t")
    public long timestamp;
    
    public UUID subject;
    @SerializedName("ctx")
    public UUID context;
    
    public transient long clientTime;
    public transient long serverTime;
    
    @SerializedName("attr")
    public UUID attributes;
    
    public Event() {}
    
    /**
     * Sets a random id and the current wall-clock time in milliseconds; the no-argument
     * constructor leaves both unset.
     */
    public Event(int type) {
        this();
        this.id = UUID.randomUUID();
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }
    
    @Override
    public int compareTo(Event o) {
        // A null argument sorts this event after it.
        if (o == null) {
            return 1;
        }
        return Long.compare(timestamp, o.timestamp);
    }
    
    @Override
    public boolean equals(Object o){
        if (!(o instanceof Event)) {
            return false;
        }
        Event n = (Event)o;
        return this.id.equals(n.id);
    }
    
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

}
