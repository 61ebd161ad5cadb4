package com.lantazo.gos;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (not a test; README): the game server stand-in, then the app launched from main.Main
 * as the Android host would, following each activity it starts. Prints the texts the screen shows
 * and saves it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends GosTest {

	@Test
	public void start() throws Exception {
		Host.server();
		Activity shown = Host.follow(Host.launch(com.lantazo.gos.main.Main.class));
		Host.idle();
		System.out.println("== " + shown.getClass().getName() + "\n" + Host.texts());
		Host.png(new File("target/start.png"));
	}
}
