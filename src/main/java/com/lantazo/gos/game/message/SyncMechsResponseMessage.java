/*
 * Response carrying mech slots and mechs. The code-only constructor hands the code to
 * ResponseMessage. The two-list constructor stores both list references as given and implicitly
 * calls ResponseMessage's no-argument constructor, so the code is whatever that sets.
 */
package com.lantazo.gos.game.message;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechSlot;

import java.util.List;

public class SyncMechsResponseMessage extends ResponseMessage {
    
    public List<MechSlot> slots;
    public List<Mech> mechs;
    
    public SyncMechsResponseMessage() {
    }
    
    public SyncMechsResponseMessage(int code) {
        super(code);
    }
    
    public SyncMechsResponseMessage(List<MechSlot> slots, List<Mech> mechs) {
        this.slots = slots;
        this.mechs = mechs;
    }

    public List<MechSlot> getSlots() {
        return slots;
    }

    public void setSlots(List<MechSlot> slots) {
        this.slots = slots;
    }

    public List<Mech> getMechs() {
        return mechs;
    }

    public void setMechs(List<Mech> mechs) {
        this.mechs = mechs;
    }
}
