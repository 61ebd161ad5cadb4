/*
 * Holds one pilot's stored state: identity, type, level, assigned mech and upgrade timers. Fields
 * tagged with SqliteColumn map to SQLite columns, and the two timers use the short JSON names
 * "utl" and "utt". Transient fields such as template, upgradeTimeStarted, delta and stamp are
 * skipped by Gson. fromTemplate builds a fresh pilot, and compareTo orders pilots by id, then
 * type, then level.
 */
package com.lantazo.gos.game.domain.pilot;

import com.google.gson.annotations.SerializedName;
import com.lantazo.gos.SqliteColumn;

import java.util.UUID;

public class Pilot implements Comparable<Pilot> {
    @SqliteColumn
    public UUID id;
    @SqliteColumn
    public Integer type;
    @SqliteColumn
    public Integer level;
    @SqliteColumn
    public UUID mech;
    /**
     * Both upgrade timers start at 0L rather than null.
     */
    @SerializedName("utl")
    @SqliteColumn
    public Long upgradeTimeLeft = 0L;
    @SerializedName("utt")
    @SqliteColumn
    public Long upgradeTimeTotal = 0L;
    /**
     * Neither serialized by Gson nor tagged as a SQLite column.
     */
    public transient PilotTemplate template;
    public transient Long upgradeTimeStarted = 0L;
    /**
     * Skipped by Gson because it is transient, yet it still carries the SQLite column marker.
     */
    @SqliteColumn
    public transient Long clientTime;
    public transient long delta = 0;
    public transient long stamp = 0;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Long getClientTime() {
        return clientTime;
    }

    public void setClientTime(Long clientTime) {
        this.clientTime = clientTime;
    }

    public Long getUpgradeTimeLeft() {
        return upgradeTimeLeft;
    }

    public void setUpgradeTimeLeft(Long upgradeTimeLeft) {
        this.upgradeTimeLeft = upgradeTimeLeft;
    }

    public Long getUpgradeTimeTotal() {
        return upgradeTimeTotal;
    }

    public void setUpgradeTimeTotal(Long upgradeTimeTotal) {
        this.upgradeTimeTotal = upgradeTimeTotal;
    }

    public UUID getMech() {
        return mech;
    }

    public void setMech(UUID mech) {
        this.mech = mech;
    }

    @Override
    public int compareTo(Pilot o) {
        // Type and level are only compared between pilots with the same id, e.g. same id with type
        // 2 against type 3 returns a negative value. A null id, type or level throws
        // NullPointerException.
        if (id.equals(o.id)) {
            if (type.equals(o.type) && level.equals(o.level)) {
                return 0;
            }
            return type.equals(o.type) ? level.compareTo(o.level) : type.compareTo(o.type);
        } else {
            return id.compareTo(o.id);
        }
    }

    /**
     * Copies only the type from the template and starts at level 1 with a new random UUID. The
     * mech and template fields stay null, and the timers keep their 0 defaults.
     */
    public static final Pilot fromTemplate(PilotTemplate template) {
        Pilot pilot = new Pilot();
        pilot.setId(UUID.randomUUID());
        pilot.setType(template.getType());
        pilot.setLevel(1);
        return pilot;
    }
}
