/*
 * A plain WeakReference subclass that adds no behaviour and keeps both standard constructors.
 */
package com.lantazo.gos.core;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class Weak<T> extends WeakReference<T> {

	public Weak(T r) {
		super(r);
	}

	public Weak(T r, ReferenceQueue<? super T> q) {
		super(r, q);
	}
}
