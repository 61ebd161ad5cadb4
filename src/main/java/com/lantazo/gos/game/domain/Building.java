/*
 * Holds the state of one colony building: type, level, output and upgrade timers, with
 * SqliteColumn marking the stored fields. Gson skips transient fields, so JSON leaves out
 * clientTime even though it is stored. The template, upgrade start and delta/stamp/levelup
 * bookkeeping exist only at runtime. Volatile fields let other threads see writes at once, but
 * this does not make compound updates atomic.
 */
package com.lantazo.gos.game.domain;

import com.google.gson.annotations.SerializedName;
import com.lantazo.gos.SqliteColumn;

public class Building implements Comparable<Building> {

	@SqliteColumn
	public Integer type;

	@SqliteColumn
	public volatile Integer level;

	@SqliteColumn
	public transient Long clientTime;

	@SqliteColumn
	@SerializedName("utl")
	public Long upgradeTimeLeft = 0L;

	@SqliteColumn
	@SerializedName("utt")
	public Long upgradeTimeTotal = 0L;

	@SqliteColumn
	public Float output;

	public transient volatile Long upgradeTimeStarted = 0L;

	public transient volatile BuildingTemplate template;

	public transient volatile long delta = 0L;
	public transient volatile long stamp = 0L;
	public transient volatile boolean levelup = false;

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

	public Float getOutput() {
		return output;
	}

	public void setOutput(Float output) {
		this.output = output;
	}

	@Override
	public int compareTo(Building another) {
		// A null argument sorts before this building. Otherwise the type difference decides: types
		// 2 and 5 give -3, so type 2 sorts first. A null type on either side throws when unboxed.
		if (another == null)
			return 1;

		// Ascending order
		return this.type - another.type;

	}

}
