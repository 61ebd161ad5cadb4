/*
 * Lists event kinds with explicit integer codes returned by type(). Game events use codes 1–10,
 * info events 11–13, and announcements start at 100. Because each code is written out, reordering
 * the constants does not change any code.
 */
package com.lantazo.gos.game.domain.stream;

public enum EventType {
    
    COLONY_CREATED(1),
    BUILDING_UPGRADED(2),
    TECH_UPGRADED(3),
    MECH_UPGRADED(4),
    EXPLORATION_COMPLETED(5),
    ATTACK_WARNING(6),
    BATTLE_REPORT(7),
    FLEET_RETURNED(8),
    ARENA_REPORT(9),
    ATTACK_CANCELLED(10),
    
    INFO_BUILDING_UPGRADE(11),
    INFO_TECH_UPGRADE(12),
    INFO_EXPLORE(13),
    
    ANNOUNCEMENT_SYSTEM_UPDATE(100),
    ANNOUNCEMENT_GENERAL_INFO(101),
    ANNOUNCEMENT_MAINTENANCE(102),
    ;
    
    private final int type;
    
    private EventType(int type) {
        this.type = type;
    }
    public int type() {
        return type;
    }
}
