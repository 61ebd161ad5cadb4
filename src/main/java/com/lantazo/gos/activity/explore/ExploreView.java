/*
 * Sector-grid view hosted in the Main activity. It owns a SectorGrid that is built on
 * construction. Pause, resume and taps are forwarded to the grid. On activation with no colony
 * loaded, it syncs the colony from the colony service, then saves a successful payload and applies
 * it to the grid. The Show and Hide bus events map onto onActivate and onDeactivate.
 */
package com.lantazo.gos.activity.explore;

import android.view.MotionEvent;

import com.lantazo.gos.Gos;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.explore.grid.SectorGrid;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.view.AbstractView;
import com.lantazo.gos.game.message.colony.ColonyResponseMessage;

import java.lang.ref.WeakReference;

public class ExploreView extends AbstractView<Main> {
  /**
   * The field initializer runs before the constructor body, so the grid already exists when the
   * constructor calls init().
   */
  SectorGrid sectorGrid = new SectorGrid(this);

  public ExploreView(WeakReference<Main> ctx) {
    super(ctx);
    init();
  }

  @Override
  public void init() {
    sectorGrid.init();
  }

  @Override
  protected void onDeactivate() {
    super.onDeactivate();
  }

  @Override
  protected void onActivate() {
    super.onActivate();
    // The sync runs only while the grid holds no colony. Once updateSectors stores one, later
    // activations skip the request.
    if (sectorGrid.colony == null) {
      Gos.sf().colonyService().syncColony().subscribe(new SimpleSubscriber<ColonyResponseMessage>() {
        @Override
        public void onCompleted() {
          hideAlert();
        }

        @Override
        public void onError(Throwable e) {
          alert("Unable to establish satellite link.");
        }

        @Override
        public void onNext(ColonyResponseMessage response) {
          // A non-200 response is ignored, so the grid still has no colony and the next activation
          // tries again.
          if (response.status == 200) {
            Gos.sf().colonyService().saveColony(response.payload);
            sectorGrid.updateSectors(response.payload);
          }
        }
      });
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    sectorGrid.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    sectorGrid.onResume();
  }

  @Override
  public boolean onTap(MotionEvent event) {
    return sectorGrid.onTap(event);
  }

  public void onEventMainThread(ShowExploreView evt) {
    onActivate();
  }

  public void onEventMainThread(HideExploreView evt) {
    onDeactivate();
  }

  public static class HideExploreView extends Event{}
  public static class ShowExploreView extends Event{}
}
