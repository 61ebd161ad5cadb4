/*
 * Full-screen map screen for one sector. onCreate reads the sector and an optional jump location
 * from the launching intent, wires a MarsMapView to its renderer, then builds the HUD and tap
 * detection. Taps and double taps go to the HUD first and reach the map only if the HUD declines.
 * Touches the detector does not consume go straight to the map. Bus events change the renderer
 * delay while the activity is resumed, and stopping the activity finishes it.
 */
package com.lantazo.gos.activity.explore;

import android.os.Bundle;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.hud.Hud;
import com.lantazo.gos.activity.explore.map.gl.MarsMapRenderer;
import com.lantazo.gos.activity.explore.map.gl.MarsMapView;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.gesture.GestureUtil;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.gesture.TapListener;

public class ExploreActivity extends BaseActivity implements TapAware {
  MarsMapView map;
  MarsMapRenderer renderer;
  Hud hud;
  int sector;
  GestureDetector tapDetector;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.main_map);

    // initMap must run before initHud, because initHud passes the sector field that initMap reads
    // from the intent.
    initMap();
    initHud();
    initGestureDetector();
    System.gc();
  }

  void initMap() {
    Bundle extras = getIntent().getExtras();
    // The intent must carry extras, since they are read here without a null check.
    sector = extras.getInt("sector");
    // The location is built only when the "jump" extra is true, as a (lon, lat) pair; otherwise
    // null is passed on. SectorInfoDialog starts this activity with only "sector", so getBoolean
    // defaults to false and there is no jump.
    Pair<Integer, Integer> jumpLocation = extras.getBoolean("jump") ? Pair.create(extras.getInt("lon"), extras.getInt("lat")) : null;
    map = (MarsMapView) findViewById(R.id.explore_map);
    renderer = new MarsMapRenderer(map);
    map.setRenderer(renderer);
    map.reset().setSector(sector).setJumpLocation(jumpLocation);
  }

  void initHud() {
    hud = new Hud(this);
    hud.init(sector);
  }

  void initGestureDetector() {
    tapDetector = new GestureDetector(this, new TapListener(this));
    GestureUtil.tuneDetector(tapDetector, 180, 300);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The map gets a raw touch only when the tap detector does not consume it. Returning true
    // claims every event for this activity.
    if (!tapDetector.onTouchEvent(event)) map.onTouch(event);
    return true;
  }

  @Override
  public boolean onTap(final MotionEvent event) {
    // Short-circuit order gives the HUD priority: the map sees the tap only when hud.onTap returns
    // false.
    return hud.onTap(event) || map.onTap(event);
  }

  @Override
  public boolean onDoubleTap(MotionEvent event) {
    return hud.onDoubleTap(event) || map.onDoubleTap(event);
  }

  public void onEventAsync(PauseMapRender req) {
    // A pause request passes 100 to renderer.delay and a resume request passes 0.
    renderer.delay(100);
  }

  public void onEventAsync(ResumeMapRender req) {
    renderer.delay(0);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
  }

  @Override
  public void onBackPressed() {
    finish();
    System.gc();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with unsubscribe in onPause, so each resume registers once and each pause undoes it.
    subscribe(this);
    map.onResume();
    // reset runs after the view's own onResume so the map restarts from its initial state each
    // time the activity returns.
    map.reset();
    Gos.sf().soundService().resume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    unsubscribe(this);
    map.onPause();
    Gos.sf().soundService().stop();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Finishing in onStop keeps this screen out of the back stack once it is no longer visible.
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    map.destroy();
  }

  public static class RequestMapRender extends Event {
  }

  public static class PauseMapRender extends Event {
  }

  public static class ResumeMapRender extends Event {
  }

  public Hud getHud() {
    return hud;
  }

  public int getSector() {
    return sector;
  }
}
