/*
 * Abstract dependency holding the level that a prerequisite requires.
 */
package com.lantazo.gos.game.domain.dependency;

public abstract class LevelDependency extends Dependency {

	public int level;

	public LevelDependency(int level) {
		this.level = level;
	}

}
