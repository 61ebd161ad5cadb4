/*
 * When called as a finished callback, posts a ColonyService.TechnologyUpdated event carrying the
 * technology to the default EventBus.
 */
package com.lantazo.gos.activity.tech.callback;

import com.lantazo.gos.core.ui.bar.OnFinishedCallback;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.logic.service.game.ColonyService;

import de.greenrobot.event.EventBus;

public class TechUpgradedCallback implements OnFinishedCallback<Technology> {

	@Override
	public void call(Technology details) {
		EventBus.getDefault().post(new ColonyService.TechnologyUpdated(details));
	}
}
