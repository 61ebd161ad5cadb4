/*
 * Empty abstract base extended by the prerequisite classes in this package.
 */
package com.lantazo.gos.game.domain.dependency;

public abstract class Dependency {
}
