/*
 * Holds metal, oil and water costs plus a time cost as nullable boxed fields, each marked with
 * @SqliteColumn, and lets callers fetch a resource cost by numeric type.
 */
package com.lantazo.gos.game.domain.mech;

import com.lantazo.gos.SqliteColumn;

public class CostTemplate {
    @SqliteColumn
    public Integer costMetal;
    @SqliteColumn
    public Integer costOil;
    @SqliteColumn
    public Integer costWater;
    @SqliteColumn
    public Long costTime;

    public Integer getCostMetal() {
        return costMetal;
    }

    public void setCostMetal(Integer costMetal) {
        this.costMetal = costMetal;
    }

    public Integer getCostOil() {
        return costOil;
    }

    public void setCostOil(Integer costOil) {
        this.costOil = costOil;
    }

    public Integer getCostWater() {
        return costWater;
    }

    public void setCostWater(Integer costWater) {
        this.costWater = costWater;
    }

    public Long getCostTime() {
        return costTime;
    }

    public void setCostTime(Long costTime) {
        this.costTime = costTime;
    }

    // resource type: 0 = metal, 1 = oil, 2 = water
    public Integer getCost(Integer type) {
        // Types other than 0–2 fall through to the default of 0, a null type throws
        // NullPointerException when the switch unboxes it, and an unset cost field comes back as
        // null.
        switch (type) {
            case 0:
                return getCostMetal();
            case 1:
                return getCostOil();
            case 2:
                return getCostWater();
        }
        return 0;
    }
}
