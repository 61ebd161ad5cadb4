/*
 * When a finished-callback fires for a building, posts a BuildingUpdated event for it to the
 * default EventBus, except for type 5.
 */
package com.lantazo.gos.activity.resources.callback;

import com.lantazo.gos.core.ui.bar.OnFinishedCallback;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.logic.service.game.ColonyService;

import de.greenrobot.event.EventBus;

public class BuildingUpgradedCallback implements OnFinishedCallback<Building> {
    @Override
    public void call(Building building) {
        // Type 5 is skipped here, as it is in the utilisation dialog's filter.
        if(building.type != 5) {
            EventBus.getDefault().post(new ColonyService.BuildingUpdated(building));
        }
    }
}
