/*
 * Parses text into a UUID; null yields null, and text not in UUID form throws
 * IllegalArgumentException.
 */
package com.lantazo.gos.core.dao.converters;

import java.util.UUID;

public class UUIDConverter implements IStringConverter<UUID> {

    @Override
    public UUID convertString(String value) {
        return value != null ? UUID.fromString(value) : null;
    }

}
