/*
 * Sector object kept as a favourite, with a type, a timestamp and string attributes serialized as
 * "t" and "atr".
 */
package com.lantazo.gos.game.domain.sector;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class SectorFavourite extends SectorObject {
    public int type;
    @SerializedName("t")
    public long timestamp;
    @SerializedName("atr")
    public Map<String, String> attributes = new HashMap<String, String>();
}
