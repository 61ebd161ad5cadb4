/*
 * Account-update reply that may carry a long time value or an Account.
 */
package com.lantazo.gos.account.message;

import com.lantazo.gos.account.domain.Account;

public class UpdateAccountResponseMessage extends RegisterResponseMessage {
	
	public long time;
	
	public UpdateAccountResponseMessage(){
		super();
	}
	
	public UpdateAccountResponseMessage(int status){
		super(status);
	}

	/**
	 * Only this constructor sets time. The others leave it at 0.
	 */
	public UpdateAccountResponseMessage(int status, long time){
		this(status);
		this.time = time;
	}

	public UpdateAccountResponseMessage(int status, Account account) {
		super(status, account);
	}
}
