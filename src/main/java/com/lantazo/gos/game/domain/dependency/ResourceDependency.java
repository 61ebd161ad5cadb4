/*
 * Level dependency that also carries an integer value.
 */
package com.lantazo.gos.game.domain.dependency;

public class ResourceDependency extends LevelDependency {

	public int value;

	public ResourceDependency(int level, int value) {
		super(level);
		this.value = value;
	}

}
