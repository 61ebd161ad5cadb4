package com.lantazo.gos.core.util;

public class T {

	/**
	 * Sleeps without a checked exception, for GL frame delays. Zero or a negative time returns at
	 * once, and an interrupt just ends the sleep early.
	 */
	public static void sleep(long millis) {
		if (millis <= 0) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// ignored: the next frame simply comes sooner
		}
	}
}
