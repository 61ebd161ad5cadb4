/*
 * Counts uses of a site and tracks its exploration timers. The transient exploreTimeStarted is
 * skipped by Gson.
 */
package com.lantazo.gos.game.domain.sector;

import com.google.gson.annotations.SerializedName;

public class SectorSiteUse {
    public Integer count = 0;
    
    @SerializedName("etl")
    public Long exploreTimeLeft = 0L;
    @SerializedName("ett")
    public Long exploreTimeTotal = 0L;
    
    public transient Long exploreTimeStarted = 0L;
}
