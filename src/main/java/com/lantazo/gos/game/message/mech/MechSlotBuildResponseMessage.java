/*
 * Returns a MechSlot and a list of Resource objects together in one ResponseMessage. Both fields
 * are public and also have getters and setters, which touch the same references. Nothing here
 * copies or checks the list.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.mech.MechSlot;

import java.util.List;

public class MechSlotBuildResponseMessage extends ResponseMessage
{
    public MechSlot       slot;
    public List<Resource> resources;

    public MechSlotBuildResponseMessage() { }

    public MechSlotBuildResponseMessage(int messageId) {
        super(messageId);
    }

    /**
     * Delegates to the id-only constructor first, so the superclass is set up with messageId
     * before slot and resources are assigned.
     */
    public MechSlotBuildResponseMessage(int messageId, MechSlot slot, List<Resource> resources) {
        this(messageId);
        this.slot = slot;
        this.resources = resources;
    }

    public MechSlot getSlot() {
        return slot;
    }

    public void setSlot(MechSlot slot) {
        this.slot = slot;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
