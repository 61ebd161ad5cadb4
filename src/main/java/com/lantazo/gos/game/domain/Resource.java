/*
 * One resource stock, made of two boxed Integer columns, each with a getter and setter.
 */
package com.lantazo.gos.game.domain;

import com.lantazo.gos.SqliteColumn;

/**
 * Stock of one resource type: 0 = metal, 1 = oil, 2 = water.
 */
public class Resource {

	@SqliteColumn
	public Integer type;

	/**
	 * Boxed, so an amount that was never set reads null rather than 0.
	 */
	@SqliteColumn
	public Integer value;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

}
