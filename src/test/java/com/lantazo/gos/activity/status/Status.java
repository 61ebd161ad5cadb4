package com.lantazo.gos.activity.status;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

	/** The row of the list (by id) that shows this text. */
	public static View row(Activity game, int list, String text) {
		ViewGroup rows = (ViewGroup) game.findViewById(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rowText(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
		}
		throw new AssertionError("no row " + text + ": " + Host.texts());
	}

	static String rowText(View row) {
		StringBuilder sb = new StringBuilder();
		if (row instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) sb.append(rowText(((ViewGroup) row).getChildAt(i)));
		else if (row instanceof TextView) sb.append(((TextView) row).getText()).append(' ');
		return sb.toString();
	}

	public static Account newColony(String name, String avatarId) {
		RegisterMessage register = new RegisterMessage();
		register.username = name;
		register.avatarId = avatarId;
		return AccountResourceConnector.getInstance(RuntimeEnvironment.getApplication().getResources()).registerAccount(register).account;
	}

	public static Main open(String name, String avatarId) throws Exception {
		Host.server();
		return launch(newColony(name, avatarId));
	}

	/** The app started with this colony's account saved, followed to the game screen. */
	public static Main launch(Account colony) throws Exception {
		account = colony;
		Gos.sf().accountService().saveAccount(account);
		Main game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.waitFor(() -> "60".equals(((TextView) game.findViewById(R.id.status_energy_value)).getText().toString()));
		return game;
	}
}
