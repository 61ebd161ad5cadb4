/*
 * Android application class that starts up and holds the app-wide service registry and a set of
 * shared RxJava schedulers. onCreate stores this instance in a static field and builds a
 * ServiceFactory over a weak reference to the application context. Static code then reaches the
 * services through sf(), so sf() and removeColony() need onCreate to have run first. Otherwise
 * instance is null.
 */
package com.lantazo.gos;

import android.app.Application;
import android.content.res.Configuration;

import com.lantazo.gos.core.Ref;
import com.lantazo.gos.logic.service.ServiceFactory;

import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.RxThreadFactory;
import rx.schedulers.Schedulers;

public class Gos extends Application {

	/**
	 * Volatile, so a thread other than the one running onCreate sees the assigned instance.
	 */
	static volatile Gos instance;

	/**
	 * Twenty threads named with an "rx-" prefix for blocking work. Main.displayRatingDialog
	 * subscribes on this.
	 */
	public static final Scheduler io = Schedulers
			.from(Executors.newFixedThreadPool(20, new RxThreadFactory("rx-")));
	public static final Scheduler main = AndroidSchedulers.mainThread();
	/**
	 * Separate pool of seven threads, so its tasks do not compete with io for threads.
	 */
	public static final Scheduler ticker = Schedulers.from(Executors
			.newFixedThreadPool(7, new RxThreadFactory("rx-ticker-")));
	public static final Scheduler immediate = Schedulers.immediate();

	
	ServiceFactory sf;

	
	
	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		sf = new ServiceFactory(Ref.weak(getApplicationContext()));
	}

	public void onTerminate() {
		sf.onDestroy();
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static ServiceFactory sf() {
		return instance.sf;
	}

	/**
	 * Clears colony, account, mech and metadata state, one service after another in this order.
	 */
	public static void removeColony() {
		sf().colonyService().removeColony();
		sf().accountService().removeAccount();
		sf().mechService().removeColony();
		sf().metadataService().removeColony();
	}

}
