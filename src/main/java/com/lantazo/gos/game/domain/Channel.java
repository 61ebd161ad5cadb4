package com.lantazo.gos.game.domain;

import java.util.UUID;

/**
 * A private beacon channel with another colony (target). serverTime and clientTime are set by the
 * client when the channel list arrives.
 */
public class Channel {

	public UUID id;
	public UUID target;
	public String name;
	public String avatarId;
	public long timestamp;

	public transient long serverTime;
	public transient long clientTime;

	public Channel() {
	}
}
