/*
 * Adds critical-hit and accuracy values to a template whose type and subType
 * ColonySystemTemplate.from copies; its class-level @SqliteIgnore annotation lists costTime.
 */
package com.lantazo.gos.game.domain.mech;

import com.lantazo.gos.SqliteColumn;
import com.lantazo.gos.SqliteIgnore;

@SqliteIgnore(value = "costTime")
public class SystemTemplate extends AbstractTemplate {

    @SqliteColumn
    public Integer criticalHit;
    @SqliteColumn
    public Integer accuracy;

    public Integer getCriticalHit() {
        return criticalHit;
    }

    public void setCriticalHit(Integer criticalHit) {
        this.criticalHit = criticalHit;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }
}
