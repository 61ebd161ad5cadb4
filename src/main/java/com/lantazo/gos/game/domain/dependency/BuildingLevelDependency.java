/*
 * Level dependency that also names a building type code.
 */
package com.lantazo.gos.game.domain.dependency;

public class BuildingLevelDependency extends LevelDependency {

	public int type;

	public BuildingLevelDependency(int level, int type) {
		super(level);
		this.type = type;
	}

}
