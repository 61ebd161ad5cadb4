/*
 * Parses text into a Float; null input yields null, malformed text throws.
 */
package com.lantazo.gos.core.dao.converters;

public class FloatConverter implements IStringConverter<Float> {

    @Override
    public Float convertString(String value) {
        return value != null ? Float.parseFloat(value) : null;
    }
}
