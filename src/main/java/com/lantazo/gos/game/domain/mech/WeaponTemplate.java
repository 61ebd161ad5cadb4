/*
 * Adds a damage value to a template; like SystemTemplate, it lists costTime in its @SqliteIgnore
 * annotation.
 */
package com.lantazo.gos.game.domain.mech;

import com.lantazo.gos.SqliteColumn;
import com.lantazo.gos.SqliteIgnore;

@SqliteIgnore(value = "costTime")
public class WeaponTemplate extends AbstractTemplate {
    @SqliteColumn
    public Integer damage;

    public Integer getDamage() {
        return damage;
    }

    public void setDamage(Integer damage) {
        this.damage = damage;
    }
}
