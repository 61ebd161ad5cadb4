/*
 * Pairs a slot index with the id of the mech in it; the index is annotated with column name idx,
 * and the mech id may stay null, as the one-argument constructor leaves it.
 */
package com.lantazo.gos.game.domain.mech;

import com.lantazo.gos.SqliteColumn;

import java.util.UUID;

public class MechSlot {
    @SqliteColumn(name = "idx")
    public Integer index;
    @SqliteColumn
    public UUID mech;

    public MechSlot() {
    }

    public MechSlot(Integer index) {
        this(index, null);
    }

    public MechSlot(Integer index, UUID mech) {
        this.index = index;
        this.mech = mech;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public UUID getMech() {
        return mech;
    }

    public void setMech(UUID mech) {
        this.mech = mech;
    }

}
