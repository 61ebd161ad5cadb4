/*
 * Shorthand factory for Weak that lets the type argument be inferred.
 */
package com.lantazo.gos.core;

public class Ref {

	public static <T> Weak<T> weak(T value) {
		return new Weak<T>(value);
	}
}
