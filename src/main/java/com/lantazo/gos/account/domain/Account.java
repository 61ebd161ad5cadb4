/*
 * A plain account record with five public fields, each marked @SqliteColumn and each with a
 * matching getter and setter. The fields can be read or written directly or through the accessors,
 * with the same effect.
 */
package com.lantazo.gos.account.domain;

import com.lantazo.gos.SqliteColumn;

import java.util.UUID;

/**
 * The player's account: its id is the colony id, auth goes in the Auth header.
 */
public class Account {

	@SqliteColumn
	public UUID id;

	@SqliteColumn
	public String auth;

	@SqliteColumn
	public String username;

	@SqliteColumn
	public String avatarId;

	/**
	 * A primitive long, unlike the boxed fields of the other records, so an account whose created
	 * is never set reads 0 here, not null.
	 */
	@SqliteColumn
	public long created;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

}
