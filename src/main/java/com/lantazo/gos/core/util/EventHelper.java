/*
 * Unpacks integer properties from the two 64-bit halves of an event's attributes value. Tutorial
 * events yield three ints whose layout depends on the event type, building upgrades yield two
 * bytes, and exploration events yield a type read from the low half.
 */
package com.lantazo.gos.core.util;

import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.domain.stream.EventType;

public class EventHelper {
	
	/**
	 * Masks the low nibble of the high half; with a high half of 0x35, props[1] is 5 and props[2]
	 * is 3.
	 */
	private static final long levelMask = 0xF;
	
	public static int[] getTutorialEventProperties(Event event){
		// Unrecognised event types leave all three entries at 0.
		int[] props = new int[3];
		
		// low bits of attributes, then low nibble of the high bits, then the remaining high bits
		if(event.type == EventType.INFO_BUILDING_UPGRADE.type()){
			props[0] = (int)event.attributes.getLeastSignificantBits();
			props[1] = (int)(levelMask & event.attributes.getMostSignificantBits());
			props[2] = (int)(event.attributes.getMostSignificantBits() >> 4);
		} else if(event.type == EventType.INFO_TECH_UPGRADE.type()) {
			props[0] = (int)event.attributes.getLeastSignificantBits();
			props[1] = (int)(levelMask & event.attributes.getMostSignificantBits());
			props[2] = (int)(event.attributes.getMostSignificantBits() >> 4);
		} else if(event.type == EventType.INFO_EXPLORE.type()) {
			props[0] = (int)event.attributes.getLeastSignificantBits();
			props[1] = 0;
			props[2] = (int)(event.attributes.getMostSignificantBits());
		}
		return props;
	}
	
	public static int[] getBuildingUpgradedEventProperties(Event event){
		int[] props = new int[2];
		
		// two bytes packed into the low bits of attributes
		props[0] = (int)event.attributes.getLeastSignificantBits();
		// Example: a low half of 0x0A03 gives props[0] 3 and props[1] 10.
		props[0] = props[0] & 0xFF;
		props[1] = (int)event.attributes.getLeastSignificantBits();
		props[1] = props[1] >> 8;
		props[1] = props[1] & 0xFF;

		return props;
	}
	
	public static int getExplorationEventType(Event event){
		// -1 when attributes is null; otherwise the low half truncated to an int.
		int type = -1;
		if(event.attributes != null){
			type = (int)(event.attributes.getLeastSignificantBits());
		}
		return type;
	}
}
