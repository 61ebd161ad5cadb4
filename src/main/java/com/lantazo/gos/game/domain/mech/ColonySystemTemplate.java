/*
 * Binds a SystemTemplate's type and subType to a colony id, giving each copy its own identity.
 */
package com.lantazo.gos.game.domain.mech;

import java.util.UUID;

public class ColonySystemTemplate extends AbstractColonyTemplate<SystemTemplate> {
    public ColonySystemTemplate() {
    }

    public ColonySystemTemplate(UUID id, int type, int subType, UUID colony) {
        super(id, type, subType, colony);
    }

    public static ColonySystemTemplate from(SystemTemplate systemTemplate, UUID colony) {
        // Each call draws a new random UUID, so repeated calls for one template and colony yield
        // distinct ids.
        return new ColonySystemTemplate(UUID.randomUUID(), systemTemplate.type, systemTemplate.subType, colony);
    }
}
