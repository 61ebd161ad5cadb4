/*
 * Holds a double that can be read and changed in place through small arithmetic helpers.
 */
package com.lantazo.gos.core.rx;

/**
 * MutableDouble class wraps a double value in an object.
 */
public class MutableDouble {

    /**
     * volatile makes each single read or write visible across threads; inc, dec, add, mul and div
     * each do a separate read and write.
     */
    volatile double value;

    public MutableDouble() {
        this(0F);
    }

    /**
     * The float is widened to double, and the no-arg constructor passes 0.
     */
    public MutableDouble(float f) {
        value = f;
    }

    public void dec() {
        value--;
    }

    public void inc() {
        value++;
    }

    /**
     * Floating-point division, so dividing by zero gives infinity or NaN rather than throwing.
     */
    public void div(double value) {
        this.value /= value;
    }

    public void mul(double value) {
        this.value *= value;
    }

    public void add(double value) {
        this.value += value;
    }

    public void set(double value) {
        this.value = value;
    }

    public double get() {
        return value;
    }
}
