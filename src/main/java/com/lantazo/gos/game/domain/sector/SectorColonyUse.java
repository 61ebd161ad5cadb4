/*
 * Tracks a colony's use count, info, fleet and attack timers. The timers start at 0L, and the
 * transient attackTimeStarted is skipped by Gson.
 */
package com.lantazo.gos.game.domain.sector;

import com.google.gson.annotations.SerializedName;
import com.lantazo.gos.game.domain.ColonyInfo;

import java.util.UUID;

public class SectorColonyUse {
    public Integer count = 0;
    public ColonyInfo info;
    
    @SerializedName("fleet")
    public UUID fleet;
    @SerializedName("atl")
    public Long attackTimeLeft = 0L;
    @SerializedName("att")
    public Long attackTimeTotal = 0L;
    @SerializedName("lat")
    public Long lastAttack = 0L;
    
    public transient Long attackTimeStarted = 0L;
}
