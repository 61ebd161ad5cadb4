/*
 * Colony placed in a sector; attrs serializes to JSON as "atr".
 */
package com.lantazo.gos.game.domain.sector;

import com.google.gson.annotations.SerializedName;

public class SectorColony extends SectorObject {
    @SerializedName("atr")
    public long attrs;
    public long age;
}
