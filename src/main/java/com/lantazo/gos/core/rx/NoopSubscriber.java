/*
 * Subclass that inherits all its behaviour from SimpleSubscriber unchanged.
 */
package com.lantazo.gos.core.rx;

public class NoopSubscriber extends SimpleSubscriber {

}
