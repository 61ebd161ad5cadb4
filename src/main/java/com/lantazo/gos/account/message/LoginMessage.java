/*
 * Serializable email and password pair for a login request.
 */
package com.lantazo.gos.account.message;

import java.io.Serializable;

public class LoginMessage implements Serializable {
	
	public String email;
	public String password;

}
