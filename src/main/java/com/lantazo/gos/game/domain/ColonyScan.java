/*
 * Snapshot of a colony's metal, oil and water stock and its mech count.
 */
package com.lantazo.gos.game.domain;

public class ColonyScan {

	public Integer metal;
	public Integer oil;
	public Integer water;

	public Integer mechs;

}
