package com.lantazo.gos.game.message.tech;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;

import java.util.List;

/**
 * Carries the technology and a resource list as public fields with no accessors.
 */
public class TechnologyUpgradeResponseMessage extends ResponseMessage {

	public Technology technology;
	public List<Resource> resources;

	public TechnologyUpgradeResponseMessage() {
	}

	public TechnologyUpgradeResponseMessage(int status) {
		super(status);
	}
}
