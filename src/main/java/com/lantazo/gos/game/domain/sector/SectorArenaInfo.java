/*
 * Field-only record describing an arena, which refers to its colony and mechs by UUID rather than
 * holding the objects.
 */
package com.lantazo.gos.game.domain.sector;

import java.util.List;
import java.util.UUID;

public class SectorArenaInfo {
    public UUID id;
    public UUID colony;
    public long version;
    public int type;
    public int sector;
    public int challenges;
    public long dependencies;
    public long uptime;
    public long entered;
    public List<UUID> mechs;
}
