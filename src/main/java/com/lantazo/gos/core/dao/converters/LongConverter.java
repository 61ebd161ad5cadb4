/*
 * Parses text into a Long; null yields null, non-numeric text throws.
 */
package com.lantazo.gos.core.dao.converters;

public class LongConverter implements IStringConverter<Long> {

    @Override
    public Long convertString(String value) {
        return value != null ? Long.parseLong(value) : null;
    }

}
