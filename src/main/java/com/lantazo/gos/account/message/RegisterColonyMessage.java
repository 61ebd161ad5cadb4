/*
 * Serializable email and password pair used when registering a colony.
 */
package com.lantazo.gos.account.message;

import java.io.Serializable;

public class RegisterColonyMessage implements Serializable {

	public String	email;
	public String	password;
	
}
