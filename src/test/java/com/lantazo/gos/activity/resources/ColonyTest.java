package com.lantazo.gos.activity.resources;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.GosTest;
import com.lantazo.gos.Host;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.status.Status;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.logic.service.game.ColonyDao;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * A colony registered on the server through the app's connector, changed on the server's side as a
 * test needs, then opened from the app's start at the game screen.
 */
public abstract class ColonyTest extends GosTest {

	protected Account colony;
	protected Main game;

	protected void register() throws Exception {
		Host.server();
		colony = Status.newColony("noctis", "2");
	}

	/** The game screen after its first sync. */
	protected void open() throws Exception {
		Gos.sf().accountService().saveAccount(colony);
		game = (Main) Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.waitFor(() -> text("status_energy_value").length() > 0);
		// the upgrade dialogs read the next level's template once: wait until the sync stored them
		ColonyDao dao = new ColonyDao(game);
		Host.waitFor(() -> {
			for (int type = 0; type < 5; type++) {
				Building b = dao.getBuilding(type);
				if (b == null || dao.getBuildingTemplate(type, b.level + 1) == null) return false;
			}
			return true;
		});
	}

	protected String text(String idName) {
		return ((TextView) game.findViewById(id(idName))).getText().toString();
	}

	protected boolean shown(String idName) {
		return game.findViewById(id(idName)).getVisibility() == View.VISIBLE;
	}

	protected static int id(String idName) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.lantazo.gos");
	}

	protected String string(int id) {
		return game.getString(id);
	}

	/** Taps a view and waits until the screen shows the text. */
	protected void tapFor(String idName, String text) throws Exception {
		Host.tap(Host.view(idName));
		Host.waitFor(() -> Host.texts().contains(text));
	}

	/** The back key on the topmost window, which closes a dialog. */
	protected static void back() {
		List<View> roots = Host.windows();
		View top = roots.get(roots.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	/** Time passes on the main looper, where the app's count-down timers run. */
	protected static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
