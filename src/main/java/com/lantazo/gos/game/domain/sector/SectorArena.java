/*
 * Sector site for an arena, adding a long version with a getter and setter.
 */
package com.lantazo.gos.game.domain.sector;

public class SectorArena extends SectorSite {
    public long version;
    
    public long getVersion() {
        return version;
    }
    public void setVersion(long version) {
        this.version = version;
    }
}
