/*
 * Mutable record of one battle between a source and a target colony, with per-hit entries plus
 * resource and damage totals that start at zero.
 */
package com.lantazo.gos.game.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BattleReport {

	public UUID id;
	public UUID source;
	public UUID target;

	/**
	 * The list is created here, so both constructors start with an empty list and addEntry appends
	 * in call order without a null check.
	 */
	public List<BattleReportEntry> entries = new ArrayList<BattleReportEntry>();

	public int metal;
	public int oil;
	public int water;
	public int damageDealt;
	public int damageTaken;

	public BattleReport() {
	}

	public BattleReport(UUID id, UUID source, UUID target) {
		this.id = id;
		this.source = source;
		this.target = target;
		metal = 0;
		oil = 0;
		water = 0;
		damageDealt = 0;
		damageTaken = 0;
	}

	public void addEntry(BattleReportEntry entry) {
		entries.add(entry);
	}

}
