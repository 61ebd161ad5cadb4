/*
 * Bus event with no payload, which AbstractView handles by clearing its active flag and calling
 * onDeactivate.
 */
package com.lantazo.gos.core.ui.view;

import com.lantazo.gos.core.bus.Event;

public class DeactivateView extends Event {
	
	public DeactivateView(){
		
	}
}
