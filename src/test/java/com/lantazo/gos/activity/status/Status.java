package com.lantazo.gos.activity.status;

import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.logic.connector.AccountResourceConnector;

import org.robolectric.RuntimeEnvironment;

/**
 * The game screen on its status view, opened from the app's start with a new colony on the server.
 */
public class Status {

	public static Account account;

	public static Account newColony(String name, String avatarId) {
		RegisterMessage register = new RegisterMessage();
		register.username = name;
		register.avatarId = avatarId;
		return AccountResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources()).registerAccount(register).account;
	}

	public static Main open(String name, String avatarId) throws Exception {
		Host.server();
		account = newColony(name, avatarId);
		Gos.sf().accountService().saveAccount(account);
		Main game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.waitFor(() -> "60".equals(((TextView) game.findViewById(R.id.status_energy_value)).getText().toString()));
		return game;
	}
}
