/*
 * Level dependency that also names a technology type code.
 */
package com.lantazo.gos.game.domain.dependency;

public class TechLevelDependency extends LevelDependency {

	public int type;

	public TechLevelDependency(int level, int type) {
		super(level);
		this.type = type;
	}

}
