/*
 * Response pairing an int response code with a list of Technology entries through
 * ListResponseMessage; it can be built empty, from the code, or from both.
 */
package com.lantazo.gos.game.message.tech;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.Technology;

import java.util.List;

public class TechnologiesResponseMessage extends ListResponseMessage<Technology> {
	public TechnologiesResponseMessage() {}
	public TechnologiesResponseMessage(int response) { super(response);	}
	public TechnologiesResponseMessage(int response, List<Technology> list) {
		super(response,list);
	}
}
