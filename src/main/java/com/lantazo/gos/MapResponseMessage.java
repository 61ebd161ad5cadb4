/*
 * A ResponseMessage whose payload is a public map from K to V; the status goes to the superclass
 * constructor.
 */
package com.lantazo.gos;

import java.util.Map;

/**
 * A reply carrying a map.
 */
public class MapResponseMessage<K, V> extends ResponseMessage {

	public Map<K, V> map;

	public MapResponseMessage() {
	}

	public MapResponseMessage(int status) {
		super(status);
	}

	public MapResponseMessage(int status, Map<K, V> map) {
		// The status is set through the one-argument constructor first, then the map is stored.
		this(status);
		this.map = map;
	}
}
