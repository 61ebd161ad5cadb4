/*
 * Groups an arena's info, a colony's info and a list of mechs. Mechs are appended with add and
 * read back by position through getMech.
 */
package com.lantazo.gos.game.domain.sector;

import com.lantazo.gos.game.domain.ColonyInfo;
import com.lantazo.gos.game.domain.mech.Mech;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds additional data about arena that are colony specific.
 */
public class SectorArenaDetail {
    public SectorArenaInfo arenaInfo;
    public ColonyInfo colonyInfo;
    public List<Mech> mechs = new ArrayList<Mech>();
    public SectorArenaDetail() {}
    public void setColonyInfo(ColonyInfo colonyInfo) {
        this.colonyInfo = colonyInfo;
    }
    public void add(Mech mech) {
        mechs.add(mech);
    }
    /**
     * Uses type as a list index. It returns null when the list is null or too short, e.g. type 2
     * with two mechs, because 2 <= size 2.
     */
    public Mech getMech(int type) {
        if (mechs == null || mechs.size() <= type) {
            return null;
        }
        return mechs.get(type);
    }
}
