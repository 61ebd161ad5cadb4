/*
 * Plays the given sound on a background task and calls Ck.update about every 30 ms until the task
 * is cancelled or the sound stops playing.
 */
package com.lantazo.gos.logic.service.sound;

import android.os.AsyncTask;

import com.crickettechnology.audio.Ck;
import com.crickettechnology.audio.Sound;

public class BackgroundLoop extends AsyncTask<Sound, Void, Void> {

	@Override
	protected Void doInBackground(Sound... sounds) {
		Sound s = sounds[0];
		s.play();
		
		while (!isCancelled() && s.isPlaying()) {
			try {
				sleep(30);
				Ck.update();
			} catch(Exception e) {}
		}
		
		return null;
	}
	
	void sleep(long millis) {
		
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			// ignore
		}
	}

}
