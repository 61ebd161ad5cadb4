/*
 * Called with a value of type T when a progress bar finishes.
 */
package com.lantazo.gos.core.ui.bar;

public interface OnFinishedCallback<T> {
    public void call(T o);
}
