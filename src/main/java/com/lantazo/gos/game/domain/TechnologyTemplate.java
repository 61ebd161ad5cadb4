/*
 * Static definition of one technology at one level. It extends CostTemplate with a required lab
 * level and a dependencies value, stored through SqliteColumn like type and level. The three slot
 * floats have no column mark and are transient, so Gson skips them too.
 */
package com.lantazo.gos.game.domain;

import com.lantazo.gos.SqliteColumn;
import com.lantazo.gos.game.domain.mech.CostTemplate;

public class TechnologyTemplate extends CostTemplate {

	@SqliteColumn
	public Integer type;

	@SqliteColumn
	public Integer level;

	@SqliteColumn
	public Long dependencies;

	@SqliteColumn
	public Integer labLevel;

	public transient float slot1;

	public transient float slot2;

	public transient float slot3;

	public TechnologyTemplate() {
	}

	public TechnologyTemplate(Integer type, Integer level) {
		this.type = type;
		this.level = level;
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

	public Integer getLabLevel() {
		return labLevel;
	}

	public void setLabLevel(Integer labLevel) {
		this.labLevel = labLevel;
	}

	public Long getDependencies() {
		return dependencies;
	}

	public void setDependencies(Long dependencies) {
		this.dependencies = dependencies;
	}

}
