/*
 * Returns a Building and a list of Resource objects in one ResponseMessage. Both are public fields
 * that callers read and write directly.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.Resource;

import java.util.List;

public class BuildingUpgradeResponseMessage extends ResponseMessage
{
    public Building       building;
    public List<Resource> resources;

    public BuildingUpgradeResponseMessage() { }

    public BuildingUpgradeResponseMessage(int messageId) {
        super(messageId);
    }

    /**
     * Calls the id-only constructor first, so ResponseMessage receives messageId before the two
     * references are stored; null arguments are stored as null.
     */
    public BuildingUpgradeResponseMessage(int messageId, Building building, List<Resource> resources) {
        this(messageId);
        this.building = building;
        this.resources = resources;
    }
}
