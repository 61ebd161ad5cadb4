/*
 * A ResponseMessage whose payload is a public list of T; the status goes to the superclass
 * constructor.
 */
package com.lantazo.gos;

import java.util.List;

/**
 * A reply carrying a list.
 */
public class ListResponseMessage<T> extends ResponseMessage {

	public List<T> list;

	public ListResponseMessage() {
	}

	public ListResponseMessage(int status) {
		super(status);
	}

	public ListResponseMessage(int status, List<T> list) {
		// Chaining to the status constructor sets the status before the list is stored.
		this(status);
		this.list = list;
	}
}
