/*
 * Represents one mech whose frame, systems and weapons, and the damage on each, are longs packing
 * seven 5-bit slots. fromBlueprint copies the blueprint's packed layouts and zeroes the damage
 * fields; the per-slot getters read a slot through the shared masks table, and the indexed setters
 * rewrite one slot through updateValue. The structure methods turn occupied slots into totals that
 * getDamage divides summed slot damage by to give a weighted ratio. Gson names and transient
 * markers decide which timers appear in JSON.
 */
package com.lantazo.gos.game.domain.mech;

import com.google.gson.annotations.SerializedName;
import com.lantazo.gos.SqliteColumn;

import java.util.UUID;

public class Mech implements Comparable<Mech> {

    /**
     * ones_mask is 2^35 − 1, the low 35 bits that cover all seven 5-bit slots; slot_max_value 31
     * is the largest value one slot holds.
     */
    public static final int slot_bit_width = 5;
    public static final long slot_max_value = 31;
    public static final long ones_mask = 34359738367L;
    static final long[] masks = new long[7];

    public static final Mech fromBlueprint(final MechBlueprint blueprint) {
        // Level always starts at 1 whatever the blueprint's level, and all three damage fields
        // start at zero, so hasDamage is false.
        final Mech mech = new Mech();
        mech.setId(UUID.randomUUID());
        mech.setType(blueprint.getType());
        mech.setLevel(1);
        mech.setFrame(blueprint.getFrame());
        mech.setSystems(blueprint.getSystems());
        mech.setWeapons(blueprint.getWeapons());
        mech.setSystemsDamage(0L);
        mech.setWeaponsDamage(0L);
        mech.setFrameDamage(0L);
        return mech;
    }

    static {
        // masks[i] is 31 shifted left by 5·i, selecting slot i; for example masks[2] = 31 << 10 =
        // 31744.
        for (int i = 0; i < 7; i++) {
            long tmp = slot_max_value;
            for (int t = 0; t < i; t++) {
                tmp = tmp << (Mech.slot_bit_width);
            }
            masks[i] = tmp;
        }
    }

    @SqliteColumn
    public UUID id;
    @SqliteColumn
    public Integer type;
    @SqliteColumn
    public Integer level;
    /**
     * systems, weapons, frame and their damage fields each keep slot i in bits 5i to 5i+4; the bit
     * methods auto-unbox these Longs, so a null value throws NullPointerException there.
     */
    @SqliteColumn
    public Long systems;
    @SqliteColumn
    public Long systemsDamage = 0L;
    @SqliteColumn
    public Long weapons;
    @SqliteColumn
    public Long weaponsDamage = 0L;
    @SqliteColumn
    public Long frame = 0L;
    @SqliteColumn
    public Long frameDamage = 0L;
    @SqliteColumn
    public UUID arena;
    @SqliteColumn
    public transient Long clientTime;
    /**
     * The four timer fields are named in JSON by the short keys utl, utt, atl and att.
     */
    @SqliteColumn
    @SerializedName("utl")
    public Long upgradeTimeLeft = 0L;
    @SqliteColumn
    @SerializedName("utt")
    public Long upgradeTimeTotal = 0L;
    @SqliteColumn
    @SerializedName("atl")
    public Long attackTimeLeft = 0L;
    @SqliteColumn
    @SerializedName("att")
    public Long attackTimeTotal = 0L;

    public transient Long upgradeTimeStarted = 0L;
    public transient Long attackTimeStarted = 0L;
    public transient MechBlueprint blueprint;
    public transient long delta = 0L;
    public transient long stamp = 0L;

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

    public Long getSystems() {
        return systems;
    }

    /**
     * Adds 31 for every system slot holding a nonzero value, so three occupied slots give 93;
     * getDamage divides by this, and the weapon and frame versions follow the same rule.
     */
    public int getSystemsStructure() {
        long structure = 0;

        for (int i = 0; i < 7; i++) {
            if (getSystem(i) > 0) {
                structure += slot_max_value;
            }
        }

        return (int) structure;
    }

    public void setSystems(Long systems) {
        this.systems = systems;
    }

    public void setSystems(Integer index, Integer val) {
        systems = updateValue(systems, index, val);
    }

    public Long getSystemsDamage() {
        return systemsDamage;
    }

    public void setSystemsDamage(Long systemsDamage) {
        this.systemsDamage = systemsDamage;
    }

    public void setSystemsDamage(Integer index, Integer val) {
        systemsDamage = updateValue(systemsDamage, index, val);
    }

    public Long getWeapons() {
        return weapons;
    }

    public int getWeaponsStructure() {
        long structure = 0;
        for (int i = 0; i < 7; i++) {
            if (getWeapon(i) > 0) {
                structure += slot_max_value;
            }
        }
        return (int) structure;
    }

    public void setWeapons(Long weapons) {
        this.weapons = weapons;
    }

    public void setWeapons(Integer index, Integer val) {
        weapons = updateValue(weapons, index, val);
    }

    public Long getWeaponsDamage() {
        return weaponsDamage;
    }

    public void setWeaponsDamage(Long weaponsDamage) {
        this.weaponsDamage = weaponsDamage;
    }

    public void setWeaponsDamage(Integer index, Integer val) {
        weaponsDamage = updateValue(weaponsDamage, index, val);
    }

    public Long getFrame() {
        return frame;
    }

    public int getFrameStructure() {
        long structure = 0;
        for (int i = 0; i < 7; i++) {
            if (getFrame(i) > 0) {
                structure += slot_max_value;
            }
        }
        return (int) structure;
    }

    public void setFrame(Long frame) {
        this.frame = frame;
    }

    public Long getFrameDamage() {
        return frameDamage;
    }

    /**
     * Masks slot position out of frame, then shifts right 5 bits per position; e.g. frame = 3 << 5
     * | 2 gives getFrame(0) = 2 and getFrame(1) = 3. Positions outside 0–6 throw
     * ArrayIndexOutOfBoundsException; the other slot getters repeat this on their own field.
     */
    public int getFrame(int position) {
        long tmp;

        tmp = (frame & masks[position]);
        for (int i = 0; i < position; i++) {
            tmp = tmp >> slot_bit_width;
        }

        return (int) tmp;
    }

    public void setFrameDamage(Long frameDamage) {
        this.frameDamage = frameDamage;
    }

    public void setFrameDamage(Integer index, Integer val) {
        frameDamage = updateValue(frameDamage, index, val);
    }

    public int getWeapon(int position) {
        long tmp;

        tmp = (weapons & masks[position]);
        for (int i = 0; i < position; i++) {
            tmp = tmp >> slot_bit_width;
        }

        return (int) tmp;
    }

    public int getWeaponDamage(int position) {
        long tmp;
        tmp = (weaponsDamage & masks[position]);
        for (int i = 0; i < position; i++) {
            tmp = tmp >> slot_bit_width;
        }

        return (int) tmp;
    }

    public int getSystem(int position) {
        long tmp;
        tmp = (systems & masks[position]);
        for (int i = 0; i < position; i++) {
            tmp = tmp >> slot_bit_width;
        }
        return (int) tmp;
    }

    public int getSystemDamage(int position) {
        long tmp;
        tmp = systemsDamage & masks[position];
        for (int i = 0; i < position; i++) {
            tmp = tmp >> slot_bit_width;
        }
        return (int) tmp;
    }

    public int getFrameDamage(int position) {
        long tmp;
        tmp = frameDamage & masks[position];
        for (int i = 0; i < position; i++) {
            tmp = tmp >> slot_bit_width;
        }
        return (int) tmp;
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

    public Long getAttackTimeLeft() {
        return attackTimeLeft;
    }

    public void setAttackTimeLeft(Long attackTimeLeft) {
        this.attackTimeLeft = attackTimeLeft;
    }

    public Long getAttackTimeTotal() {
        return attackTimeTotal;
    }

    public void setAttackTimeTotal(Long attackTimeTotal) {
        this.attackTimeTotal = attackTimeTotal;
    }

    public boolean hasDamage() {
        // With damage held in the low 35 bits, the sum is positive exactly when some slot carries
        // damage.
        return (frameDamage + systemsDamage + weaponsDamage) > 0;
    }

    public UUID getArena() {
        return arena;
    }

    public void setArena(UUID arena) {
        this.arena = arena;
    }

    public float getDamage() {
        // Weights frame 0.6, weapons 0.3 and systems 0.1; e.g. two occupied frame slots (total 62)
        // with 31 frame damage contribute 0.5 × 0.6 = 0.3.
        final float frameTotal = getFrameStructure();
        final float weaponTotal = getWeaponsStructure();
        final float systemTotal = getSystemsStructure();

        float frameDamage = 0;
        for (int i = 0; i < 7; i++) {
            frameDamage += getFrameDamage(i);
        }

        float weaponDamage = 0;
        for (int i = 0; i < 7; i++) {
            weaponDamage += getWeaponDamage(i);
        }

        float systemDamage = 0;
        // System damage is summed over slots 0–2 only.
        for (int i = 0; i < 3; i++) {
            systemDamage += getSystemDamage(i);
        }

        // A part with no occupied slots has total 0, so float division yields NaN or Infinity,
        // which carries into the result.
        final float framePart = frameDamage / frameTotal;
        final float weaponPart = weaponDamage / weaponTotal;
        final float systemPart = systemDamage / systemTotal;
        return (framePart * 0.6f) + (weaponPart * 0.3f) + (systemPart * 0.1f);
    }

    // Keeps the slots above and below the given index, then puts the new value into that slot.
    long updateValue(long origin, int index, long value) {
        // mask starts as the 35 one-bits and shifts up by 5·(index+1), keeping every slot above
        // index; the int term 2^(5·index) − 1 keeps the slots below, and is 0 for index 0.
        long mask = Mech.ones_mask;
        for (int i = 0; i <= index; i++) {
            mask = mask << Mech.slot_bit_width;
        }

        long newValue = origin & (mask | (((int) Math.pow(2, index * Mech.slot_bit_width)) - 1));
        for (int i = 0; i < index; i++) {
            value = value << Mech.slot_bit_width;
        }

        // XOR acts as OR because the target slot was cleared; a value above 31 flips bits of the
        // slot above. Example: updateValue(96, 1, 7) with slot 1 = 3 clears bits 5–9, shifts 7 to
        // 224 and returns 224, so slot 1 = 7.
        newValue ^= value;
        return newValue;
    }

    @Override
    public int compareTo(final Mech o) {
        // Returns 0 only when ids match and level, the packed layouts and all damage fields match;
        // every other case returns -1, so no call yields a positive result.
        if (id.equals(o.id)) {
            if (!weaponsDamage.equals(o.weaponsDamage) || !systemsDamage.equals(o.systemsDamage) ||
                    !frameDamage.equals(o.frameDamage) || !frame.equals(o.frame) ||
                    !weapons.equals(o.weapons) || !systems.equals(o.systems) || !level.equals(o.level)) {
                return -1;
            }
            return 0;
        }
        return -1;
    }
}
