package com.lantazo.gos.game.domain.mech;

/**
 * A blueprint of a mech type as far as the colony has it; complete is a percent and only 100 can
 * be built. blueprint is the level 1 MechBlueprint, set by the client after loading.
 */
public class ColonyBlueprint {
    public int type;
    public int complete;
    public transient MechBlueprint blueprint;

    public ColonyBlueprint() {
    }
}
