/*
 * Per-sector totals of colonies and sites, keyed by an integer id. Each field is tagged as a
 * SQLite column, and the totals start at 0L instead of null, so their getters return 0 on a new
 * object.
 */
package com.lantazo.gos.game.domain.sector;

import com.lantazo.gos.SqliteColumn;

public class SectorInfo {
    
    @SqliteColumn
    public Integer id;
    @SqliteColumn
    public Long colonies = 0L;
    @SqliteColumn
    public Long sites = 0L;
    
    public Integer getId() {
        return id;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    public Long getColonies() {
        return colonies;
    }
    
    public void setColonies(Long colonies) {
        this.colonies = colonies;
    }
    
    public Long getSites() {
        return sites;
    }
    
    public void setSites(Long sites) {
        this.sites = sites;
    }
}
