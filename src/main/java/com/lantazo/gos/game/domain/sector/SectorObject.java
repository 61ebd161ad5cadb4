/*
 * Base for every object placed in a sector. Identity rests on id alone, so equals, hashCode and
 * compareTo ignore tid, sector and coordinates. All three throw NullPointerException while this
 * object's id is null. Coordinates serialize to JSON as "x" and "y".
 */
package com.lantazo.gos.game.domain.sector;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class SectorObject implements Comparable<SectorObject>{
    public UUID id;
    public int tid;
    @SerializedName("sr")
    public int sector;
    @SerializedName("x")
    public int lon;
    @SerializedName("y")
    public int lat;

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof SectorObject)) return false;
        SectorObject e = (SectorObject)o;
        return id.equals(e.id);
    }

    @Override
    public int compareTo(SectorObject o) {
        return id.compareTo(o.id);
    }
}
