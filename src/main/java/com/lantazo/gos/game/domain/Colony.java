/*
 * A colony record with six @SqliteColumn fields, each a public field with a getter and setter. The
 * id is a UUID, and the other five are boxed numbers that hold null until set.
 */
package com.lantazo.gos.game.domain;

import com.lantazo.gos.SqliteColumn;

import java.util.UUID;

/**
 * The player's colony. registered is 1 once an e-mail and password are attached.
 */
public class Colony {

	@SqliteColumn
	public UUID id;

	/**
	 * Sector, lon and lat have the same shape as the arguments of SectorUtil.trueCoords, where
	 * sectors run 1 to 36 and lon and lat are pixels inside one sector map.
	 */
	@SqliteColumn
	public Integer sector;

	@SqliteColumn
	public Integer lon;

	@SqliteColumn
	public Integer lat;

	/**
	 * A boxed Long, so passing a never-set age to a long parameter throws NullPointerException.
	 */
	@SqliteColumn
	public Long age;

	@SqliteColumn
	public Integer registered;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public Integer getSector() {
		return sector;
	}

	public void setSector(Integer sector) {
		this.sector = sector;
	}

	public Integer getLon() {
		return lon;
	}

	public void setLon(Integer lon) {
		this.lon = lon;
	}

	public Integer getLat() {
		return lat;
	}

	public void setLat(Integer lat) {
		this.lat = lat;
	}

	public Long getAge() {
		return age;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public Integer getRegistered() {
		return registered;
	}

	public void setRegistered(Integer registered) {
		this.registered = registered;
	}

}
