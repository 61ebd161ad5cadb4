/*
 * Response wrapping one TechnologyTemplate with an int response code through
 * ObjectResponseMessage; it can be built empty, from the code alone, or from both.
 */
package com.lantazo.gos.game.message.tech;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.TechnologyTemplate;

public class TechnologyTemplateResponseMessage extends ObjectResponseMessage<TechnologyTemplate> {
	public TechnologyTemplateResponseMessage() {}
	public TechnologyTemplateResponseMessage(int response) { super(response); }
	public TechnologyTemplateResponseMessage(int response, TechnologyTemplate obj) {
		super(response,obj);
	}
}
