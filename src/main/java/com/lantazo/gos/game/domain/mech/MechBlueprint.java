/*
 * Describes a mech design: its cost fields come from CostTemplate, and its weapons, systems and
 * frame longs use the same seven 5-bit slot packing that Mech reads, with its own system_masks
 * table built in a static block. Mech.fromBlueprint copies these packed longs directly, and
 * blueprintKey folds a type and level into one int.
 */
package com.lantazo.gos.game.domain.mech;

import com.lantazo.gos.SqliteColumn;
import com.lantazo.gos.util.Bits;

public class MechBlueprint extends CostTemplate {

    static final long[] system_masks = new long[7];
    static final int slot_bit_width = 5;
    static final long slot_max_value = 31L;

    static {
        // system_masks[i] = 31 << 5·i, the same values as Mech.masks; e.g. system_masks[1] = 992.
        for (int i = 0; i < 7; i++) {
            long tmp = MechBlueprint.slot_max_value;
            for (int t = 0; t < i; t++) {
                tmp = tmp << MechBlueprint.slot_bit_width;
            }
            system_masks[i] = tmp;
        }
    }

    @SqliteColumn
    public Integer type;
    @SqliteColumn
    public Integer level;
    @SqliteColumn
    public String model;
    @SqliteColumn
    public String name;
    @SqliteColumn
    public Double damage;
    @SqliteColumn
    public Double armor;
    @SqliteColumn
    public Long weapons;
    @SqliteColumn
    public Long systems;
    @SqliteColumn
    public Long frame;
    @SqliteColumn
    public Long dependencies;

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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getDamage() {
        return damage;
    }

    public void setDamage(Double damage) {
        this.damage = damage;
    }


    public Double getArmor() {
        return armor;
    }

    public void setArmor(Double armor) {
        this.armor = armor;
    }


    public Long getWeapons() {
        return weapons;
    }

    public int getWeapon(int position) {
        // Selects slot position, then shifts right 5 bits per position; positions outside 0–6
        // throw ArrayIndexOutOfBoundsException and a null weapons field throws
        // NullPointerException. getSystem and getFrame work the same way.
        long tmp = weapons & MechBlueprint.system_masks[position];

        for (int i = 0; i < position; i++) {
            tmp = tmp >> MechBlueprint.slot_bit_width;
        }

        return (int) tmp;
    }

    public void setWeapons(Long weapons) {
        this.weapons = weapons;
    }

    public Long getSystems() {
        return systems;
    }

    public int getSystem(int position) {
        long tmp = systems & MechBlueprint.system_masks[position];

        for (int i = 0; i < position; i++) {
            tmp = tmp >> MechBlueprint.slot_bit_width;
        }


        return (int) tmp;
    }

    public void setSystems(Long systems) {
        this.systems = systems;
    }

    public Long getFrame() {
        return frame;
    }

    public int getFrame(int position) {
        long tmp = frame & MechBlueprint.system_masks[position];

        for (int i = 0; i < position; i++) {
            tmp = tmp >> MechBlueprint.slot_bit_width;
        }


        return (int) tmp;
    }

    public void setFrame(Long frame) {
        this.frame = frame;
    }

    public Long getDependencies() {
        return dependencies;
    }

    public void setDependencies(Long dependencies) {
        this.dependencies = dependencies;
    }

    public Integer getTechLevel(Integer tech) {
        // Passes tech and the dependencies field to Bits.getTechLevel and returns its result.
        return Bits.getTechLevel(tech, dependencies);
    }

    public static int blueprintKey(final int type, final int level) {
        // << binds tighter than |, so this is type | (level << 5); e.g. type 3, level 2 gives 3 |
        // 64 = 67. Keys stay distinct only while type fits in 0–31.
        return type | level << MechBlueprint.slot_bit_width;
    }
}
