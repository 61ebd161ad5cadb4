/*
 * One line of a battle log, describing a single hit in a given round between a left and a right
 * unit, with their type, frame and level and the damage figures. Gson writes each field under the
 * short key in its annotation. Renaming a Java field keeps the JSON format. Changing a key breaks
 * readers of stored or sent logs.
 */
package com.lantazo.gos.game.domain;

import com.google.gson.annotations.SerializedName;

public class BattleReportEntry {

	@SerializedName("rnd")
	public int round;

	@SerializedName("ord")
	public int ordinal;

	@SerializedName("lt")
	public String leftType;

	@SerializedName("lf")
	public double leftFrame;

	@SerializedName("ll")
	public int leftLevel;

	@SerializedName("rt")
	public String rightType;

	@SerializedName("rf")
	public double rightFrame;

	@SerializedName("rl")
	public int rightLevel;

	@SerializedName("dmg")
	public double damage;

	@SerializedName("nom")
	public double nominal;

	@SerializedName("acc")
	public double accuracy;

	@SerializedName("crt")
	public double critical;

	@SerializedName("apl")
	public double applied;

	@SerializedName("abs")
	public double absorbed;

	@SerializedName("pen")
	public double penetrated;

	@SerializedName("atr")
	public boolean attacker = false;

	@SerializedName("crtd")
	public boolean criticalDamage = false;

	public BattleReportEntry() {
	}

	/**
	 * The order argument fills ordinal, and both flags start as false.
	 */
	public BattleReportEntry(int round, int order) {
		this.round = round;
		this.ordinal = order;
		this.attacker = false;
		this.criticalDamage = false;
	}

}
