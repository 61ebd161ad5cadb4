/*
 * Holds an int that can be read and changed in place through small arithmetic helpers.
 */
package com.lantazo.gos.core.rx;

/**
 * MutableInt class wraps an int value in an object.
 */
public class MutableInt {

    int value;

    public MutableInt() {
        this(0);
    }

    public MutableInt(int f) {
        value = f;
    }

    public void dec() {
        value--;
    }

    public void inc() {
        value++;
    }

    /**
     * Integer division truncates toward zero, so 7 div 2 leaves 3; dividing by zero throws
     * ArithmeticException.
     */
    public void div(int value) {
        this.value /= value;
    }

    /**
     * Results wrap around silently on int overflow.
     */
    public void mul(int value) {
        this.value *= value;
    }

    public void add(int value) {
        this.value += value;
    }

    public void set(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
