/*
 * Login reply that adds nothing to the register reply's status and account fields.
 */
package com.lantazo.gos.account.message;

import com.lantazo.gos.account.domain.Account;

public class LoginResponseMessage extends RegisterResponseMessage {
	
	public LoginResponseMessage(){
		super();
	}
	
	public LoginResponseMessage(int status){
		super(status);
	}
	/**
	 * Passes both arguments to the parent, which sets the status first and then the account.
	 */
	public LoginResponseMessage(int status, Account account) {
		super(status, account);
	}

}
