/*
 * A ResponseMessage carrying a single payload of type T, reachable both as a public field and
 * through its getter and setter.
 */
package com.lantazo.gos;

/**
 * A reply carrying one object as its payload.
 */
public class ObjectResponseMessage<T> extends ResponseMessage {

	public T payload;

	public ObjectResponseMessage() {
	}

	public ObjectResponseMessage(int status) {
		super(status);
	}

	public ObjectResponseMessage(int status, T payload) {
		// The status is set through the one-argument constructor, then the payload is stored; the
		// no-argument constructor leaves it null.
		this(status);
		this.payload = payload;
	}

	public T getPayload() {
		return payload;
	}

	public void setPayload(T payload) {
		this.payload = payload;
	}
}
