/*
 * Holds the state of one researched technology: type, level and upgrade timers, matching Building
 * but without output or volatile fields. SqliteColumn marks the stored fields. Gson skips
 * transient clientTime, upgradeTimeStarted and template, so the JSON carries only type, level and
 * the utl/utt timers.
 */
package com.lantazo.gos.game.domain;

import com.google.gson.annotations.SerializedName;
import com.lantazo.gos.SqliteColumn;

public class Technology implements Comparable<Technology> {

	@SqliteColumn
	public Integer type;

	@SqliteColumn
	public Integer level;

	@SqliteColumn
	public transient Long clientTime;

	@SqliteColumn
	@SerializedName("utl")
	public Long upgradeTimeLeft = 0L;

	@SqliteColumn
	@SerializedName("utt")
	public Long upgradeTimeTotal = 0L;

	public transient Long upgradeTimeStarted = 0L;

	public transient TechnologyTemplate template;

	public Technology() {
	}

	public Technology(Integer type, Integer level) {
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

	@Override
	public int compareTo(Technology another) {
		// Null sorts first. Otherwise types sort ascending: types 7 and 3 give 4, so type 3 sorts
		// first. A null type throws when unboxed.
		if (another == null)
			return 1;

		// Ascending order
		return this.type - another.type;

	}

}
