/*
 * Contract for turning one string value into a typed value of T.
 */
package com.lantazo.gos.core.dao.converters;

public interface IStringConverter<T> {
    public T convertString(String value);
}
