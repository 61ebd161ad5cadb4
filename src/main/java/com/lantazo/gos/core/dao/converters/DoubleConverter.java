/*
 * Parses text into a Double; null input yields null, malformed text throws.
 */
package com.lantazo.gos.core.dao.converters;

public class DoubleConverter implements IStringConverter<Double> {

    @Override
    public Double convertString(String value) {
        return value != null ? Double.parseDouble(value) : null;
    }
}
