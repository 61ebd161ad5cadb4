/*
 * Mutable record of an exploration's resource yield and map location. Its fields are volatile, so
 * a write on one thread is visible to readers on other threads.
 */
package com.lantazo.gos.game.domain;

import java.util.UUID;

public class ExplorationReport {

	public volatile UUID id;

	public volatile int metal;
	public volatile int oil;
	public volatile int water;

	public volatile int sector;
	public volatile int type;
	public volatile int lon;
	public volatile int lat;

	public ExplorationReport() {
	}

	public ExplorationReport(UUID id) {
		this.id = id;
		metal = 0;
		oil = 0;
		water = 0;
		sector = 0;
		type = 0;
		lon = 0;
		lat = 0;
	}

}
