// Stand-in for the Cricket Audio engine's Ck: engine start, per-frame update, pause and stop.
// No audio is produced, so every call does nothing.
package com.crickettechnology.audio;

import android.content.Context;

public final class Ck {

	private Ck() {
	}

	public static void init(Context context, Config config) {
	}

	public static void update() {
	}

	public static void resume() {
	}

	public static void suspend() {
	}

	public static void shutdown() {
	}
}
