/*
 * Relays a finished upgrade's slot and mech pair onto the default EventBus, wrapped in a
 * MechService.MechUpdated event, so any registered subscriber learns that the mech changed.
 */
package com.lantazo.gos.activity.mechs.slot.callback;

import android.util.Pair;

import com.lantazo.gos.core.ui.bar.OnFinishedCallback;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.logic.service.game.MechService;

import de.greenrobot.event.EventBus;

public class MechUpgradedCallback implements OnFinishedCallback<Pair<MechSlot, Mech>> {

    @Override
    public void call(Pair<MechSlot, Mech> slotMechPair) {
        EventBus.getDefault().post(new MechService.MechUpdated(slotMechPair));
    }
}
