/*
 * Loads a streamed background loop and a bank of effect sounds through Cricket Audio, gated by the
 * music and effects settings, and plays them on request. The constructor initializes Ck and then
 * reads both settings; toggleMusic and toggleEffects read them again. resume starts a loop on a
 * single-thread executor that calls Ck.update until stop or onDestroy sets paused. onDestroy
 * queues the release on that same executor, so it runs after the loop has ended.
 */
package com.lantazo.gos.logic.service.sound;

import android.content.Context;

import com.crickettechnology.audio.Bank;
import com.crickettechnology.audio.Ck;
import com.crickettechnology.audio.Config;
import com.crickettechnology.audio.Sound;
import com.lantazo.gos.Gos;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.metadata.Metadata;
import com.lantazo.gos.logic.service.metadata.MetadataService;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.functions.Func2;

public class SoundService extends Service {

	Bank bank;
	Executor exe = Executors.newSingleThreadExecutor();
	/**
	 * Slot 0 holds the streamed background loop and slots 1 to 15 hold bank sounds; sfx(id)
	 * indexes this array directly.
	 */
	Sound[] sounds = new Sound[16];
	
	/**
	 * These flags are written on the caller's thread and read by the executor loop, hence
	 * volatile.
	 */
	volatile boolean music = false;
	volatile boolean effects = false;
	volatile boolean paused = false;
	volatile boolean configInitialized = false;
	
	private SoundService(WeakReference<Context> ref) {
		super(ref);
		initConfig();
		initSounds();
	}
	
	void initConfig() {
		
		try {
			Config c = new Config();
			Ck.init(ctx(), c);
			// Every later Ck call is gated on this flag, so a failed init leaves the service
			// silent instead of throwing.
			configInitialized = true;
		} catch (Exception e) {
			configInitialized = false;
			e.printStackTrace();
		}
	}
	
	void initSounds() {
		
		MetadataService ms = Gos.sf().metadataService();
		
		// Blocks until both settings are read; an error from either lookup is swallowed, and then
		// the flags keep their previous values.
		Observable.zip(ms.lookupMetadata("settings.music"), 
				ms.lookupMetadata("settings.effects"), 
				new Func2<Metadata, Metadata, Object>() {

					@Override
					public Object call(Metadata m, Metadata e) {
						
						// The flags are cleared before each read so that a setting now off
						// disables playback; sounds already created are kept.
						music = false;
						effects = false;
						
						if (configInitialized) {
							
							// A missing setting (null) counts as on.
							if (m == null || "true".equalsIgnoreCase(m.getValue())) {
								music = true;
								
								if (sounds[0] == null) {
									sounds[0] = Sound.newStreamSound("sfx_bg_loop.mp3");
									// A loop count of -1 makes the stream repeat until it is
									// paused.
									sounds[0].setLoopCount(-1);
									sounds[0].setVolume(0.8f);
								}
							}

							if (e == null || "true".equalsIgnoreCase(e.getValue())) {
								effects = true;
								
								// The bank is loaded only once, and before any bankSound call,
								// because bankSound reads the bank field.
								if (bank == null) {
									
									bank = Bank.newBank("sfx.ckb");
									sounds[1] = bankSound("sfx_click", 1f);
									sounds[2] = bankSound("sfx_error", 1f);
									sounds[3] = bankSound("sfx_sonar", 1f);
									sounds[4] = bankSound("sfx_blip", 1f); 
									
									sounds[5] = bankSound("sfx_attach_mech", 1f); 
									sounds[6] = bankSound("sfx_detach", 1f); 
									sounds[7] = bankSound("sfx_attach_part", 1f); 
									sounds[8] = bankSound("sfx_unlock", 1f); 
									sounds[9] = bankSound("sfx_sensor", 1f); 
									sounds[10] = bankSound("sfx_engine", 1f); 
									sounds[11] = bankSound("sfx_hydraulics", 1f); 
									
									sounds[12] = bankSound("sfx_cannon", 1f); 
									sounds[13] = bankSound("sfx_rocket", 1f); 
									sounds[14] = bankSound("sfx_laser", 1f); 
									sounds[15] = bankSound("sfx_minigun", 1f); 
								}
							}
						}
						
						return null;
					}
			
		}).onErrorResumeNext(Observable.<Object> empty())
		.toBlocking().subscribe(new SimpleSubscriber<Object>() {});
	}
	
	public void resume() {
		
		paused = false;
		
		// The single-thread executor runs this loop until paused becomes true.
		exe.execute(new SFXEventProcessor());
		startBgLoop();
	}
	
	public void stop() {
		paused = true;
		stopBgLoop();
	}
	
	void startBgLoop() {
		
		if (music) {
			
			// A paused loop continues from where it stopped; otherwise play starts it.
			if (sounds[0].isPaused()) {
				sounds[0].setPaused(false);
				
			} else {
				sounds[0].play();
			}
		}
	}
	
	void stopBgLoop() {
		if (sounds[0] != null) sounds[0].setPaused(true);
	}

	// interface
	
	public void click() {
		sfx(1);
	}
	
	public void error() {
		sfx(2);
	}
	
	public void sonar() {
		sfx(3);
	}
	
	public void blip() {
		sfx(4);
	}
	
	public void sfx(int id) {
		
		// id must be 0 to 15, or the array access throws; a null slot or effects off plays
		// nothing.
		if (effects && sounds[id] != null) sounds[id].play();
	}
	
	
	public void toggleMusic(boolean on) {
		
		// The settings are read again, so startBgLoop plays only if the stored music setting is
		// on, whatever the value of on.
		initSounds();
		
		if (on) startBgLoop();
		else stopBgLoop();
	}
	
	public void toggleEffects(boolean on) {
		
		initSounds();
	}
	
	Sound bankSound(String id, float vol) {
		
		Sound s = Sound.newBankSound(bank, id);
		s.setVolume(vol);
		return s;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting paused ends the event loop. Sounds are destroyed before Ck.shutdown, and only
		// when Ck was initialized.
		// The release runs on the executor, after any running event loop has suspended Ck.
		paused = true;
		
		// Because the executor has one thread, this task waits until any running event loop has
		// seen paused and suspended Ck.
		exe.execute(new Runnable() {
			@Override
			public void run() {
				if (configInitialized) {
					for (Sound s : sounds) {
						if (s != null) s.destroy();
					}
					
					Ck.shutdown();
				}
			}
		});
		((ExecutorService) exe).shutdown();
	}

	/**
	 * Each call builds a new service, which initializes Ck again.
	 */
	public static SoundService getInstance(WeakReference<Context> ref) {
		return new SoundService(ref);
	}

	class SFXEventProcessor implements Runnable {

		@Override
		public void run() {
						
			if (configInitialized) {
				
				Ck.resume();	
				
				// stop and onDestroy end this loop by setting paused; Ck is then suspended until
				// the next resume.
				while (!paused) {
					Ck.update();
					sleep(30);
				}
				
				Ck.suspend();
			}
		}

		void sleep(long millis) {
			
			try {
				Thread.sleep(millis);
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
