/*
 * Persists a colony with its buildings, resources, technologies and their templates in SQLite
 * tables through the SqlLiteDao helpers. Column mappings for every domain class are built once in
 * a static block and looked up by class on each read and write. Saves replace a row by deleting
 * the matching key and then inserting. The colony is cached after the first read, and the cache is
 * cleared whenever the colony table is rewritten or emptied.
 */
package com.lantazo.gos.logic.service.game;

import android.content.Context;

import com.lantazo.gos.core.dao.FieldMethods;
import com.lantazo.gos.core.dao.SqlLiteDao;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ColonyDao extends SqlLiteDao {

    static final String t_colony = "colony";
    static final String t_building = "building";
    static final String t_building_template = "building_template";
    static final String t_technology = "technology";
    static final String t_technology_template = "technology_template";
    static final String t_resource = "resource";

    /**
     * Static, so all instances share it; processColumns fills it when the class loads, and every
     * query and getContentValues call reads from it.
     */
    private static Map<Class<?>, Map<String, FieldMethods>> tableColumns = new HashMap<>();

    static {
        processColumns(tableColumns, Colony.class, Building.class, BuildingTemplate.class, Resource.class,
                Technology.class, TechnologyTemplate.class);
    }

    /**
     * Cached colony, volatile so a value loaded on one thread is visible to others; null means the
     * next getColony reads the table again.
     */
    volatile Colony colony;

    public ColonyDao(Context ctx) {
        super(ctx);
    }

    /**
     * Clears the table first, so it holds only the colony last saved; dropping the cache makes the
     * next getColony read back what was stored.
     */
    public void saveColony(Colony c) throws Exception {
        deleteAll(t_colony);
        insertRow(t_colony, getContentValues(tableColumns, c));
        colony = null;
    }

    public Colony getColony() throws Exception {
        // Lazy load with no WHERE clause, so the stored colony row is read once and then served
        // from the field.
        if (colony == null) colony = singleObject(tableColumns.get(Colony.class), Colony.class, t_colony, null);
        return colony;
    }

    /**
     * Query failures are printed and swallowed and null is returned; the other single-row getters
     * below follow the same pattern, so callers check for null rather than catch.
     */
    public BuildingTemplate getBuildingTemplate(int type, int level) {
        BuildingTemplate out = null;
        try {
            out = singleObject(tableColumns.get(BuildingTemplate.class), BuildingTemplate.class, t_building_template, "type=? AND level=?", String.valueOf(type), String.valueOf(level));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public TechnologyTemplate getTechnologyTemplate(int type, int level) {
        TechnologyTemplate out = null;
        try {
            out = singleObject(tableColumns.get(TechnologyTemplate.class), TechnologyTemplate.class, t_technology_template, "type=? AND level=?", String.valueOf(type), String.valueOf(level));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public Building getBuilding(int type) {
        Building out = null;
        try {
            out = singleObject(tableColumns.get(Building.class), Building.class, t_building, "type=?", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public Resource getResource(int type) {
        Resource out = null;
        try {
            out = singleObject(tableColumns.get(Resource.class), Resource.class, t_resource, "type=?", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public Technology getTechnology(int type) {
        Technology out = null;
        try {
            out = singleObject(tableColumns.get(Technology.class), Technology.class, t_technology, "type=?", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public void saveBuildingTemplate(BuildingTemplate template) throws Exception {
        // Delete-then-insert keyed on type and level acts as an upsert: saving type 3 level 2
        // twice leaves one row.
        deleteRow(t_building_template, "type=? AND level=?", template.type.toString(), template.level.toString());
        insertRow(t_building_template, getContentValues(tableColumns, template));
    }

    public void saveTechnologyTemplate(TechnologyTemplate template) throws Exception {
        deleteRow(t_technology_template, "type=?", template.type.toString());
        insertRow(t_technology_template, getContentValues(tableColumns, template));
    }

    /**
     * Saves one at a time through the synchronized saveBuilding; the loop holds no lock, so other
     * writes can interleave between items.
     */
    public void saveBuildings(List<Building> buildings) throws Exception {
        for (Building building : buildings) {
            saveBuilding(building);
        }

    }

    public void saveTechnologies(List<Technology> technologies) throws Exception {
        for (Technology technology : technologies) {
            saveTechnology(technology);
        }
    }

    /**
     * Stamps the local save time before the content values are built, so the stored row carries
     * it. Synchronized so the delete and insert for one type do not interleave with another save
     * on the same instance.
     */
    public synchronized void saveBuilding(Building b) throws Exception {
        b.setClientTime(System.currentTimeMillis());
        deleteRow(t_building, "type=?", b.type.toString());
        insertRow(t_building, getContentValues(tableColumns, b));
    }

    public synchronized void saveTechnology(Technology t) throws Exception {
        t.setClientTime(System.currentTimeMillis());
        deleteRow(t_technology, "type=?", t.type.toString());
        insertRow(t_technology, getContentValues(tableColumns, t));
    }

    public void saveResources(List<Resource> resources) throws Exception {
        for (Resource res : resources) {
            saveResource(res);
        }
    }

    public synchronized void saveResource(Resource res) throws Exception {
        deleteRow(t_resource, "type=?", res.type.toString());
        insertRow(t_resource, getContentValues(tableColumns, res));
    }

    public List<Building> getBuildings() throws Exception {
        return allRows(tableColumns.get(Building.class), Building.class, t_building);
    }

    public List<Resource> getResources() throws Exception {
        return allRows(tableColumns.get(Resource.class), Resource.class, t_resource);
    }

    public List<Technology> getTechnologies() throws Exception {
        return allRows(tableColumns.get(Technology.class), Technology.class, t_technology);
    }

    public List<TechnologyTemplate> getTechnologyTemplates() throws Exception {
        return allRows(tableColumns.get(TechnologyTemplate.class), TechnologyTemplate.class, t_technology_template);
    }

    /**
     * Empties all six tables and the cache, leaving no colony data behind.
     */
    public void removeColony() {
        deleteAll(t_colony);
        deleteAll(t_building);
        deleteAll(t_building_template);
        deleteAll(t_resource);
        deleteAll(t_technology);
        deleteAll(t_technology_template);
        colony = null;
    }

    /**
     * Reads through getColony, so it uses the cached colony when one is held.
     */
    public UUID getColonyId() throws Exception {
        return getColony().id;
    }
}
