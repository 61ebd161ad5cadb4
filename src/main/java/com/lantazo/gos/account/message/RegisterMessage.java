/*
 * Serializable username, device and avatar id for a registration request.
 */
package com.lantazo.gos.account.message;

import java.io.Serializable;

public class RegisterMessage implements Serializable {

	public String	username;
	public String	device;
	public String	avatarId;

}
