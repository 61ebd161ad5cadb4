/*
 * Builds the status screen from a status bar, a sector beacon list and an event log, and passes
 * each lifecycle call on to them. The show and hide bus events control visibility: activating
 * resumes the bar's LEDs and starts beacon and event syncing, and deactivating pauses and stops
 * them. Taps and touches go to whichever child claims them.
 */
package com.lantazo.gos.activity.status;

import android.view.MotionEvent;

import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.status.beacons.SectorBeacons;
import com.lantazo.gos.activity.status.event.EventLog;
import com.lantazo.gos.activity.status.statusbar.StatusBar;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.view.AbstractView;

import java.lang.ref.WeakReference;

public class StatusView extends AbstractView<Main>
{
  StatusBar statusBar;
  SectorBeacons sectorBeacons;
  EventLog eventLog;

  public StatusView( WeakReference<Main> contextRef )
  {
    super( contextRef );
    // The children are created here, so every child field is set once the constructor returns.
    init();
  }

  @Override
  public void init()
  {
    statusBar = new StatusBar( ctx );
    statusBar.init();
    sectorBeacons = new SectorBeacons( ctx );
    sectorBeacons.init();
    eventLog = new EventLog( ctx );
    eventLog.init();
  }

  @Override
  protected void onDeactivate()
  {
    super.onDeactivate();
    statusBar.pauseLeds();
    sectorBeacons.stopSync();
    eventLog.stopSync();
  }

  @Override
  protected void onActivate()
  {
    super.onActivate();
    statusBar.resumeLeds();
    sectorBeacons.startSync();
    eventLog.startSync();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    statusBar.onPause();
    sectorBeacons.onPause();
    eventLog.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    statusBar.onResume();
    sectorBeacons.onResume();
    // Syncing restarts on resume only while the view is shown, so a hidden view stays idle until
    // the next show event.
    if( isActive() )
    {
      sectorBeacons.startSync();
    }
    eventLog.onResume();
    if( isActive() )
    {
      eventLog.startSync();
    }
  }

  @Override
  public void onDestroy()
  {
    sectorBeacons.onDestroy();
    eventLog.onDestroy();
  }

  @Override
  public boolean onTap( MotionEvent motionEvent )
  {
    // Short-circuit: the beacons receive the tap only if the status bar did not consume it.
    return statusBar.onTap( motionEvent ) || sectorBeacons.onTap( motionEvent );
  }

  @Override
  public void onTouchEvent( MotionEvent motionEvent )
  {
    // The beacon list is checked first, so when both lists claim an event only the beacons handle
    // it.
    if( sectorBeacons.beaconList.isSelected( motionEvent ) )
    {
      sectorBeacons.beaconList.handleTouchEvent( motionEvent );
    }
    else if( eventLog.eventList.isSelected( motionEvent ) )
    {
      eventLog.eventList.handleTouchEvent( motionEvent );
    }
  }

  public void onEventMainThread( ShowStatusView ev )
  {
    onActivate();
  }

  public void onEventMainThread( HideStatusView ev )
  {
    onDeactivate();
  }

  public static class ShowStatusView extends Event
  {
  }

  public static class HideStatusView extends Event
  {
  }
}
