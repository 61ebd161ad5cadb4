/*
 * Public profile of a colony: owner name, avatar, map sector and coordinates, age and server time.
 */
package com.lantazo.gos.game.domain;

import java.util.UUID;

public class ColonyInfo {

	public UUID id;
	public String username;
	public String avatarId;

	public Integer sector;
	public Integer lon;
	public Integer lat;
	public Long age;
	public Long serverTime;

}
