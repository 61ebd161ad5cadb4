/*
 * Dependency on an arena condition, given as a time value and a fight count.
 */
package com.lantazo.gos.game.domain.dependency;

public class ArenaConstraintDependency extends Dependency {

	public int time;
	public int fights;

	public ArenaConstraintDependency(int time, int fights) {
		this.time = time;
		this.fights = fights;
	}

}
