/*
 * A key/value pair of strings with getters and setters; the two-argument constructor fills both
 * fields, and the empty one leaves both null.
 */
package com.lantazo.gos.logic.service.metadata;

import com.lantazo.gos.SqliteColumn;

/**
 * One key/value row of the metadata table.
 */
public class Metadata {

	/**
	 * The column names are given explicitly and are the same as the field names.
	 */
	@SqliteColumn(name = "key")
	public String key;

	@SqliteColumn(name = "value")
	public String value;

	public Metadata() {
	}

	public Metadata(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
