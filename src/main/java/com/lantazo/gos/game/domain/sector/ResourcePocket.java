/*
 * Abstract base for resource pockets; each subclass's constructor sets type.
 */
package com.lantazo.gos.game.domain.sector;

public abstract class ResourcePocket extends SectorObject {
    /** 0: metal, 1: oil, 2: water */
    public byte type;
    public short value;
    public short count;
}
