/*
 * A building template row with four boxed Integer columns on top of the costs inherited from
 * CostTemplate. Each column is a public field with a getter and setter, and any column that is
 * never set holds null.
 */
package com.lantazo.gos.game.domain;

import com.lantazo.gos.SqliteColumn;
import com.lantazo.gos.game.domain.mech.CostTemplate;

/**
 * Each instance holds one type and level pair; the cost fields come from CostTemplate.
 */
public class BuildingTemplate extends CostTemplate {

	@SqliteColumn
	public Integer type;

	@SqliteColumn
	public Integer level;

	/**
	 * Output and energy are boxed Integers like the rest, so unboxing one that was never filled
	 * throws NullPointerException.
	 */
	@SqliteColumn
	public Integer output;

	@SqliteColumn
	public Integer energy;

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

	public Integer getOutput() {
		return output;
	}

	public void setOutput(Integer output) {
		this.output = output;
	}

	public Integer getEnergy() {
		return energy;
	}

	public void setEnergy(Integer energy) {
		this.energy = energy;
	}

}
