// Stand-in for the Cricket Audio engine's Sound: a streamed or bank sound.
// It plays nothing: it keeps the paused flag, volume and loop count it is given, and never plays.
package com.crickettechnology.audio;

public class Sound {

	private boolean paused;
	private float volume = 1f;
	private int loopCount;

	private Sound() {
	}

	public static Sound newStreamSound(String path) {
		return new Sound();
	}

	public static Sound newBankSound(Bank bank, String name) {
		return new Sound();
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void play() {
	}

	public boolean isPlaying() {
		return false;
	}

	public void destroy() {
	}
}
