/*
 * Level dependency with no extra fields beyond its level.
 */
package com.lantazo.gos.game.domain.dependency;

public class MechLevelDependency extends LevelDependency {

	public MechLevelDependency(int level) {
		super(level);
	}

}
