/*
 * Sector object with a type and a dependencies long that packs per-tech levels. Both tech level
 * methods delegate to Bits to read or rewrite it.
 */
package com.lantazo.gos.game.domain.sector;

import com.google.gson.annotations.SerializedName;
import com.lantazo.gos.util.Bits;

public class SectorSite extends SectorObject {
    @SerializedName("t")
    public int type;
    @SerializedName("d")
    public long dependencies;
    
    public Integer getTechLevel(Integer tech) {
        return Bits.getTechLevel(tech, dependencies);
    }
    
    /**
     * Stores the rewritten value from Bits back into dependencies, so the change stays on this
     * site.
     */
    public void setTechLevel(Integer tech, int techLevel) {
        dependencies = Bits.setTechLevel(tech, techLevel, dependencies);
    }
}
