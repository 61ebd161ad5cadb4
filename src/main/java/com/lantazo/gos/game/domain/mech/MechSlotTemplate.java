/*
 * Attaches a slot number to the metal, oil, water and time cost fields inherited from
 * CostTemplate.
 */
package com.lantazo.gos.game.domain.mech;

import com.lantazo.gos.SqliteColumn;

public class MechSlotTemplate extends CostTemplate {
    @SqliteColumn
    public Integer slot;

    public MechSlotTemplate(Integer slot) {
        this.slot = slot;
    }

    public MechSlotTemplate() {
    }

    public Integer getSlot() {
        return slot;
    }

    public void setSlot(Integer slot) {
        this.slot = slot;
    }
}
