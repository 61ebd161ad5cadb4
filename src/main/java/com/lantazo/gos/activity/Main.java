/*
 * Full-screen activity that hosts five game views in a ViewFlipper, switched by a MainMenu with
 * buttons indexed 0 to 4. Touches go first to a fling detector, then to the menu, then to a tap
 * detector. The outcome is turned into view events sent through emit. Lifecycle callbacks are
 * passed on to every view and to the services from Gos.sf(). Each time the window gains focus, the
 * activity shows the current view and may show a rating prompt.
 */
package com.lantazo.gos.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.activity.explore.ExploreView;
import com.lantazo.gos.activity.mechs.MechsView;
import com.lantazo.gos.activity.resources.ResourcesView;
import com.lantazo.gos.activity.status.StatusView;
import com.lantazo.gos.activity.status.dialog.RateDialog;
import com.lantazo.gos.activity.tech.TechView;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.gesture.GestureUtil;
import com.lantazo.gos.core.ui.gesture.SwipeListener;
import com.lantazo.gos.core.ui.gesture.TapPressSwipeAware;
import com.lantazo.gos.core.ui.gesture.TapSwipeListener;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;
import com.lantazo.gos.core.ui.view.AbstractView;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.logic.service.metadata.Metadata;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

public class Main extends BaseActivity implements TapPressSwipeAware {

  /**
   * Four days in milliseconds: 1000 * 60 * 60 * 24 * 4 = 345,600,000.
   */
  static final long minRatingAge = 1000L * 60 * 60 * 24 * 4;

	MainMenu menu;

	/**
	 * A HashSet, so the order in which the lifecycle loops and getActiveView visit views is
	 * unspecified.
	 */
	Set<AbstractView<Main>> views;

  GestureDetector flingDetector;
  GestureDetector tapDetector;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Android requires the window feature to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.main);

    initKeyboard();
    // initMenu must run before initGestureDetectors, because the SwipeListener is built around
    // menu.
    initMenu();
    initViews();
    initGestureDetectors();
  }

	void initMenu() {
		menu = new MainMenu(Ref.weak(this), (ViewFlipper) findViewById(R.id.main_flipper));

		// Index 0 is the status view, which onBackPressed and onTouchEvent treat as the home view.
		menu.addButtonDescriptor(new MenuButtonDescriptor(0, R.id.button_status, com.lantazo.gos.activity.status.MenuButtonListener.class), new MenuButtonDescriptor(
				1, R.id.button_resources, com.lantazo.gos.activity.resources.MenuButtonListener.class), new MenuButtonDescriptor(
				2, R.id.button_tech, com.lantazo.gos.activity.tech.MenuButtonListener.class), new MenuButtonDescriptor(3,
				R.id.button_mechs, com.lantazo.gos.activity.mechs.MenuButtonListener.class), new MenuButtonDescriptor(4,
				R.id.button_explore, com.lantazo.gos.activity.explore.MenuButtonListener.class));

		menu.setActiveButtonResource(R.drawable.mainmenu_button_bg_pressed);
		menu.setNormalButtonResource(R.drawable.mainmenu_button_bg_normal);
		menu.init();
		
		UI.typeface(this, "neo", 
				R.id.main_button_status_txt, R.id.main_button_resources_txt, 
				R.id.main_button_tech_txt, R.id.main_button_mechs_txt, 
				R.id.main_button_explore_txt);
	}

	void initViews() {
		views = new HashSet<>();

		views.addAll(Arrays.<AbstractView<Main>> asList(
				new StatusView(Ref.weak(this)), 
				new ResourcesView(Ref.weak(this)),
				new TechView(Ref.weak(this)), 
				new MechsView(Ref.weak(this)),
				new ExploreView(Ref.weak(this)) 
				));

	}

  /**
   * Also called from onStart, so both detectors are rebuilt on every start.
   */
  void initGestureDetectors() {
    flingDetector = new GestureDetector(this, new SwipeListener(menu));
    tapDetector = new GestureDetector(this, new TapSwipeListener(this));
    GestureUtil.tuneDetector(flingDetector);
    GestureUtil.tuneDetector(tapDetector);
  }

	/**
	 * Back first returns to view 0. Only when view 0 is already active, or there is no menu, does
	 * it call hide().
	 */
	@Override
	public void onBackPressed() {
    if (menu != null) {
      if (menu.activeButton == null || menu.activeButton.index != 0) {
        menu.showView(0);
      } else {
        hide();
      }
    } else {
      hide();
    }
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so the achievement unlock and the rating check repeat each
		// time.
		if (hasFocus) {
			initMainView();
		  displayRatingDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

    Gos.sf().soundService().resume();
	}

	@Override
	protected void onStart() {
		super.onStart();

    // Rebuilding the detectors here as well makes the detectors used after each start new ones.
    initGestureDetectors();

		// Views resume on start and pause on stop, so the two stay paired even across onResume and
		// onPause.
		for (AbstractView<Main> view : views) {
			view.onResume();
		}

		Gos.sf().gcmService().registerClient();
		Gos.sf().syncService().sync();

		// Connects only when playGamesNag is set, while onStop disconnects every time.
		if (playGamesNag) {
			Gos.sf().playService(this).connect();
		}

		Gos.sf().storeService(this).connect();
		Gos.sf().accountService().startSession();
	}

  @Override
  protected void onPause() {
    super.onPause();
    Gos.sf().soundService().stop();
  }

	@Override
	protected void onStop() {
		super.onStop();

		for (AbstractView<Main> view : views) {
			view.onPause();
		}

		Gos.sf().syncService().stop();
		Gos.sf().playService(this).disconnect();
	}

	@Override
	protected void onDestroy() {
		// Views are destroyed before the framework's own teardown runs.
		for (AbstractView<Main> view : views) {
			view.onDestroy();
		}
		super.onDestroy();
	}

	private void initMainView() {
		menu.showView();

    Gos.sf().playService(this).unlockAchievement(
        R.string.achievement_welcome_to_mars_);
	}

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onNewIntent(Intent intent) {
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // A consumed fling ends handling here, so neither the menu nor the tap detector sees that
    // event.
    if (flingDetector.onTouchEvent(e)) {
      return super.onTouchEvent(e);
    } else {
      // Raw touches go out only while no button is active or the status view at index 0 is active.
      if (menu.activeButton == null || menu.activeButton.index == 0) {
        emit(new AbstractView.RawTouchEvent(e));
      }

      if (menu.onTouchEvent(e)) {
        return super.onTouchEvent(e);
      } else {
        // Events the menu does not consume go to the tap detector. True is always returned so the
        // gesture stream keeps coming.
        tapDetector.onTouchEvent(e);
        return true;
      }
    }
  }

  /**
   * Callbacks from TapSwipeListener. Each one wraps the gesture as an AbstractView event and emits
   * it. The boolean ones report it as handled.
   */
  @Override
  public boolean onTap(MotionEvent e) {
    emit(new AbstractView.TapView(e));
    return true;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    emit(new AbstractView.DoubleTapView(e));
    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    emit(new AbstractView.LongPressView(e));
  }

  @Override
  public boolean onSwipeLeft() {
    emit(new AbstractView.SwipeLeftViewEvent());
    return true;
  }

  @Override
  public boolean onSwipeRight() {
    emit(new AbstractView.SwipeRightViewEvent());
    return true;
  }

  @Override
  public boolean onSwipeUp() {
    emit(new AbstractView.SwipeUpViewEvent());
    return true;
  }

  @Override
  public boolean onSwipeDown() {
    emit(new AbstractView.SwipeDownViewEvent());
    return true;
  }

  /**
   * Returns the first view reporting isActive in set order, or null when none does.
   */
  public AbstractView<Main> getActiveView() {
    for (AbstractView<Main> view : views) {
      if (view.isActive()) {
        return view;
      }
    }
    return null;
  }

  void displayRatingDialog() {
    // A registered value of 1 ends the chain with no dialog. Otherwise it looks up the
    // "event:apprating" metadata.
    Gos.sf().colonyService().getColony().flatMap(new Func1<Colony, Observable<Metadata>>() {
      @Override
      public Observable<Metadata> call(Colony colony) {
        if (colony.getRegistered() == 1) {
          return Observable.empty();
        }
        return Gos.sf().metadataService().lookupMetadata("event:apprating", true);
      }
    }).flatMap(new Func1<Metadata, Observable<Account>>() {
      @Override
      public Observable<Account> call(Metadata metadata) {
        // With no metadata, the account check runs directly. A stored time goes on only if it is
        // nonzero and at least minRatingAge old. For example, five days ago gives 432,000,000 ≥
        // 345,600,000, so it passes, while one day ago stops the chain. A value that fails to
        // parse also stops it.
        if (metadata != null) {
          try {
            long ms = Long.parseLong(metadata.getValue());
            if (ms != 0 && System.currentTimeMillis() - ms >= minRatingAge) {
              return Gos.sf().accountService().getAccountObservable();
            } else {
              return Observable.empty();
            }
          } catch (Exception e) {
            e.printStackTrace();
            return Observable.empty();
          }
        }
        return Gos.sf().accountService().getAccountObservable();
      }
    }).subscribeOn(Gos.io).observeOn(Gos.main).subscribe(new SimpleSubscriber<Account>() {
      @Override
      public void onNext(Account account) {
        // The account must also be at least four days old, counted from getCreated, before
        // RateDialog is shown.
        if (account != null && System.currentTimeMillis() - account.getCreated() >= minRatingAge) {
          new RateDialog(Ref.weak(Main.this)).show();
        }
      }
    });
  }

  /**
   * Abstract event whose payload is a Long and Integer pair, tagged with a messageId that
   * subclasses set.
   */
  public static abstract class ProgressEvent extends Event<Pair<Long, Integer>> {
    public int messageId;

    public ProgressEvent(int messageId, Pair<Long, Integer> progress) {
      super(progress);
      this.messageId = messageId;
    }
  }

}
