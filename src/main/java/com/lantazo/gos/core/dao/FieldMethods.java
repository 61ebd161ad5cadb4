/*
 * Pairs the reflected getter and setter that read and write one mapped database column.
 */
package com.lantazo.gos.core.dao;

import java.lang.reflect.Method;

public class FieldMethods {
    public Method getter;
    public Method setter;

    public FieldMethods(Method getter, Method setter)
    {
       this.getter = getter;
       this.setter = setter;
    }
}
