package com.lantazo.gos.core.rx;

import rx.Subscriber;

/**
 * Subscriber with no-op callbacks; subclasses override what they need. onError only logs, so
 * callers may call super.onError and carry on. onCompleted unsubscribes, which lets a subscriber
 * stop its own source (a ticker) by calling onCompleted itself.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {

	@Override
	public void onNext(T t) {
	}

	@Override
	public void onError(Throwable e) {
		e.printStackTrace();
	}

	@Override
	public void onCompleted() {
		unsubscribe();
	}
}
