package com.lantazo.gos.game.domain.mech;

import com.lantazo.gos.SqliteColumn;
import com.lantazo.gos.util.Bits;

/**
 * Common part of weapon and system templates: one template per type and subType pair. Every field
 * is boxed and starts null until set; costs come from CostTemplate.
 */
public abstract class AbstractTemplate extends CostTemplate {
    @SqliteColumn
    public Integer type;
    /**
     * The JSON key is "subType", while colony templates send "subtype". The column is "subtype".
     */
    @SqliteColumn
    public Integer subType;
    @SqliteColumn
    public Integer level;
    @SqliteColumn
    public String name;
    /**
     * Required tech levels packed by Bits, one field per tech type.
     */
    @SqliteColumn
    public Long dependencies;

    public AbstractTemplate() {
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDependencies() {
        return dependencies;
    }

    public void setDependencies(Long dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Level of tech type tech this template requires; 0 when dependencies is null.
     */
    public Integer getTechLevel(Integer tech) {
        return Bits.getTechLevel(tech, dependencies);
    }
}
