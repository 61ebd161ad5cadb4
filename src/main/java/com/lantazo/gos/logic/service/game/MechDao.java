/*
 * Stores mech data in SQLite through SqlLiteDao: weapon and system templates, blueprints, mech
 * slots and the mechs themselves. Column mappings for the five mapped classes are built once in a
 * static block and chosen by class on each call. Every getter prints a failure and rethrows it
 * wrapped in a RuntimeException, so callers see unchecked errors instead of nulls. Most saves
 * delete the row with the same key before inserting, replacing it in place.
 */
package com.lantazo.gos.logic.service.game;

import android.content.Context;

import com.lantazo.gos.core.dao.FieldMethods;
import com.lantazo.gos.core.dao.SqlLiteDao;
import com.lantazo.gos.game.domain.mech.AbstractTemplate;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechBlueprint;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.domain.mech.SystemTemplate;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MechDao extends SqlLiteDao {

    final static String t_mech_blueprint = "mech_blueprint";
    final static String t_mech = "mech";
    final static String t_mech_slot = "mech_slot";
    final static String t_system_template = "mech_system_template";
    final static String t_weapon_template = "mech_weapon_template";

    /**
     * Filled at class load for Mech, MechSlot, MechBlueprint, SystemTemplate and WeaponTemplate;
     * getContentValues receives the whole map on every save.
     */
    private static Map<Class<?>, Map<String, FieldMethods>> tableColumns = new HashMap<>();

    static {
        processColumns(tableColumns, Mech.class, MechSlot.class, MechBlueprint.class, SystemTemplate.class, WeaponTemplate.class);
    }

    public MechDao(Context ctx) {
        super(ctx);
    }

    /**
     * Returns all subtypes of one weapon type; an exception is printed and rethrown unchecked.
     */
    public List<WeaponTemplate> getWeaponTemplates(int type) {
        try {
            return allRows(tableColumns.get(WeaponTemplate.class), WeaponTemplate.class, t_weapon_template, "type=?", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Type plus subtype selects one template, the same key saveTemplate deletes by.
     */
    public WeaponTemplate getWeaponTemplate(int type, int subType) {
        try {
            return singleObject(tableColumns.get(WeaponTemplate.class), WeaponTemplate.class, t_weapon_template, "type=? AND subtype=?", String.valueOf(type), String.valueOf(subType));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public List<SystemTemplate> getSystemTemplates(int type) {
        try {
            return allRows(tableColumns.get(SystemTemplate.class), SystemTemplate.class, t_system_template, "type=?", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public SystemTemplate getSystemTemplate(int type, int subType) {
        try {
            return singleObject(tableColumns.get(SystemTemplate.class), SystemTemplate.class, t_system_template, "type=? AND subtype=?", String.valueOf(type), String.valueOf(subType));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The tech argument is matched against the level column.
     */
    public MechBlueprint getMechBlueprint(int type, int tech) {
        try {
            return singleObject(tableColumns.get(MechBlueprint.class), MechBlueprint.class, t_mech_blueprint, "type=? AND level=?", String.valueOf(type), String.valueOf(tech));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * A null id returns null before any query, since id.toString() would otherwise throw.
     */
    public Mech getMech(UUID id) {
        if (id == null) return null;
        try {
            return singleObject(tableColumns.get(Mech.class), Mech.class, t_mech, "id=?", id.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public List<MechSlot> getMechSlots() {
        try {
            return allRows(tableColumns.get(MechSlot.class), MechSlot.class, t_mech_slot);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks a slot up by the idx column, the same key saveMechSlot deletes on.
     */
    public MechSlot getMechSlot(int index) {
        try {
            return singleObject(tableColumns.get(MechSlot.class), MechSlot.class, t_mech_slot, "idx=?", String.valueOf(index));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public List<Mech> getMechs() {
        try {
            return allRows(tableColumns.get(Mech.class), Mech.class, t_mech);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Each template goes through saveTemplate with the weapon table name; one whose type and
     * subtype are already stored replaces the old row.
     */
    public void saveWeaponTemplates(List<WeaponTemplate> templates) throws Exception {
        for (WeaponTemplate template : templates) {
            saveTemplate(template, t_weapon_template);
        }
    }

    public void saveSystemTemplates(List<SystemTemplate> templates) throws Exception {
        for (SystemTemplate template : templates) {
            saveTemplate(template, t_system_template);
        }
    }

    /**
     * Empties the mech table first, so the list becomes the complete set of stored mechs and an
     * empty list leaves none. If a save fails midway, the mechs already written stay and the rest
     * are absent.
     */
    public void saveMechs(List<Mech> mechs) throws Exception {
        deleteAll(t_mech);
        for (Mech mech : mechs) {
            saveMech(mech);
        }
    }

    public synchronized void saveMechSlot(MechSlot slot) throws Exception {
        deleteRow(t_mech_slot, "idx=?", slot.index.toString());
        insertRow(t_mech_slot, getContentValues(tableColumns, slot));
    }

    public void saveMechBlueprint(MechBlueprint blueprint) throws Exception {
        insertRow(t_mech_blueprint, getContentValues(tableColumns, blueprint));
    }

    /**
     * Stamps the client time before the row is built, then replaces the row with the same id;
     * synchronized so concurrent saves do not interleave their delete and insert.
     */
    public synchronized void saveMech(Mech mech) throws Exception {
        mech.setClientTime(System.currentTimeMillis());
        deleteRow(t_mech, "id=?", mech.id.toString());
        insertRow(t_mech, getContentValues(tableColumns, mech));
    }

    /**
     * Takes the table name from the caller, so weapon and system templates share this one
     * delete-then-insert path keyed on type and subtype.
     */
    public synchronized void saveTemplate(AbstractTemplate template, String table) throws Exception {
        deleteRow(table, "type=? AND subtype=?", template.type.toString(), template.subType.toString());
        insertRow(table, getContentValues(tableColumns, template));
    }

    /**
     * Clears all five mech tables; this class keeps no cache, so nothing else needs resetting.
     */
    public void removeColony() {
        deleteAll(t_mech);
        deleteAll(t_mech_slot);
        deleteAll(t_mech_blueprint);
        deleteAll(t_system_template);
        deleteAll(t_weapon_template);
    }
}
