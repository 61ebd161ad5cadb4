/*
 * Exposes account operations (registration, colony registration, login, account update, push-token
 * update and session start) as JSON POST calls to the base URL plus an account service segment,
 * both read from Android string resources. Each method picks a path template and a response type,
 * and colony-scoped calls also pass the colony id that fills {colonyId}. Calls that take an
 * authToken send it in the Auth header. One shared instance is handed out by getInstance.
 */
package com.lantazo.gos.logic.connector;

import android.content.res.Resources;

import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.account.message.LoginMessage;
import com.lantazo.gos.account.message.LoginResponseMessage;
import com.lantazo.gos.account.message.RegisterColonyMessage;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.account.message.RegisterResponseMessage;
import com.lantazo.gos.account.message.SessionResponseMessage;
import com.lantazo.gos.account.message.UpdateAccountMessage;
import com.lantazo.gos.account.message.UpdateAccountResponseMessage;
import com.lantazo.gos.account.message.UpdateTokenMessage;

import java.util.UUID;

public class AccountResourceConnector extends AbstractResourceConnector {
	
	private static AccountResourceConnector instance;
	
	/**
	 * Path templates are appended after the base URL and the service segment, and they also serve
	 * as keys in the inherited URL cache.
	 */
	final String registerUrl = "/register/";
	final String registerColonyUrl = "/register/{colonyId}";
	final String signinUrl = "/login/";
	final String updateAccountUrl = "/update/{colonyId}";	
	final String getAccountProfile = "/profile/{colonyId}/";	
	final String updateTokenUrl = "/updatetoken";
	final String startSessionUrl = "/session/{colonyId}";

	
	/**
	 * Private, so instances come only from getInstance; both string resources are read once, here.
	 */
	private AccountResourceConnector(Resources resources){
		super(resources.getString(R.string.server_base_url), resources.getString(R.string.server_account_service));
	}
	
	public RegisterResponseMessage registerAccount(RegisterMessage registerMessage){
		return post(RegisterResponseMessage.class,registerUrl, registerMessage);
	}
	public ResponseMessage registerColony(UUID colonyId, String authToken, RegisterColonyMessage messageObject){
		return post(authToken, ResponseMessage.class,registerColonyUrl, messageObject, colonyId);
	}
	public UpdateAccountResponseMessage updateAccount(UUID colonyId, String authToken, UpdateAccountMessage messageObject){
		return post(authToken, UpdateAccountResponseMessage.class,updateAccountUrl, messageObject, colonyId);
	}

	public LoginResponseMessage signin(LoginMessage loginMessage){
		return post(LoginResponseMessage.class,signinUrl, loginMessage);
	}
	public ResponseMessage updateGcmToken(UUID colonyId, String gcmToken){
		// No auth token is sent, and the colony id travels inside the message body rather than in
		// the URL.
		return post(ResponseMessage.class, updateTokenUrl, new UpdateTokenMessage(colonyId, gcmToken));
	}
	public SessionResponseMessage startSession(UUID colonyId, String authToken) {
		// Posts no message body; only the {colonyId} path value and the Auth header carry data.
		return post(authToken, SessionResponseMessage.class, startSessionUrl, null, colonyId);
	}

	
	/**
	 * Lazily creates the single instance on the first call; the Resources passed on later calls
	 * are not used.
	 */
	public static AccountResourceConnector getInstance(Resources resources) {
		if(instance==null){
			instance = new AccountResourceConnector(resources);
		}
		return instance;
	}

}
