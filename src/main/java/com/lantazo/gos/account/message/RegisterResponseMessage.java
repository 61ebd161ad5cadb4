/*
 * Reply that extends the status response with the Account involved.
 */
package com.lantazo.gos.account.message;

import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.account.domain.Account;

public class RegisterResponseMessage extends ResponseMessage {

	public Account	account;
	
	
	public RegisterResponseMessage(){
		super();
	}
	
	public RegisterResponseMessage(int status){
		super(status);
	}
	
	/**
	 * Chains to this(status) so the status is set before the account. Without an account, this
	 * field stays null.
	 */
	public RegisterResponseMessage(int status, Account account) {
		this(status);
		this.account = account;
	}
	
	
}
