/*
 * Binds a WeaponTemplate's type and subType to a colony id, giving each copy its own identity.
 */
package com.lantazo.gos.game.domain.mech;

import java.util.UUID;

public class ColonyWeaponTemplate extends AbstractColonyTemplate<WeaponTemplate> {
    public ColonyWeaponTemplate() {
    }

    public ColonyWeaponTemplate(UUID id, int type, int subType, UUID colony) {
        super(id, type, subType, colony);
    }

    public static ColonyWeaponTemplate from(WeaponTemplate weaponTemplate, UUID colony) {
        // Each call draws a new random UUID, so repeated calls for one template and colony yield
        // distinct ids.
        return new ColonyWeaponTemplate(UUID.randomUUID(), weaponTemplate.type, weaponTemplate.subType, colony);
    }
}
