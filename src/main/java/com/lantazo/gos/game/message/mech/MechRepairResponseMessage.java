/*
 * Returns a repaired-or-not Mech together with a list of Resource objects in one ResponseMessage.
 * The fields are public and are also reachable through paired getters and setters. Both access
 * paths read and write the same two references.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.mech.Mech;

import java.util.List;

public class MechRepairResponseMessage extends ResponseMessage
{
    public Mech           mech;
    public List<Resource> resources;

    public MechRepairResponseMessage() { }

    public MechRepairResponseMessage(int messageId) {
        super(messageId);
    }

    /**
     * Runs the id-only constructor first so ResponseMessage receives messageId, then stores both
     * references as given, nulls included.
     */
    public MechRepairResponseMessage(int messageId, Mech mech, List<Resource> resources) {
        this(messageId);
        this.mech = mech;
        this.resources = resources;
    }

    public Mech getMech() {
        return mech;
    }

    public void setMech(Mech mech) {
        this.mech = mech;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
