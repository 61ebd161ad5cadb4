/*
 * Identity converter that returns the input string unchanged, including null.
 */
package com.lantazo.gos.core.dao.converters;

public class StringConverter implements IStringConverter<String> {

    @Override
    public String convertString(String value) {
        return value;
    }
}
