/*
 * Parses text into an Integer; null yields null, non-integer text throws.
 */
package com.lantazo.gos.core.dao.converters;

public class IntegerConverter implements IStringConverter<Integer> {

    @Override
    public Integer convertString(String v) {
        return v != null ? Integer.parseInt(v) : null;
    }
}
