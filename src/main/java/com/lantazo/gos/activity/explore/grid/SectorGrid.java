/*
 * Grid of sector cells, with ids 1 to 36, for the current colony. Cells are enabled when they are
 * within the skylink technology level of the home sector and disabled otherwise. The colony comes
 * from the colony service when the grid is built, from ExploreView's sync, and again whenever a
 * skylink technology update arrives. A tap opens the info dialog for an enabled cell or the error
 * dialog for a disabled one.
 */
package com.lantazo.gos.activity.explore.grid;

import android.view.MotionEvent;

import com.lantazo.gos.Gos;
import com.lantazo.gos.activity.explore.grid.dialog.SectorErrorDialog;
import com.lantazo.gos.activity.explore.grid.dialog.SectorInfoDialog;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.grid.Grid;
import com.lantazo.gos.core.ui.view.AbstractView;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyType;
import com.lantazo.gos.logic.service.game.ColonyService;

public class SectorGrid extends Grid<SectorCell> {
  public Colony colony;
  SectorInfoDialog infoDialog;
  SectorErrorDialog errorDialog;
  SectorCell homeSector;

  public SectorGrid(AbstractView view) {
    super(view);
    infoDialog = new SectorInfoDialog(view.ctx);
    errorDialog = new SectorErrorDialog(view.ctx);
  }

  public void init() {
    // Builds 36 cells with ids 1 to 36; the byte counter is widened to int for the constructor.
    for (byte i = 1; i < 37; i++) {
      addCell(new SectorCell(i, view.ctx));
    }
    updateMap();
  }

  public void updateMap() {
    Gos.sf().colonyService().getColony().subscribe(new SimpleSubscriber<Colony>() {
      @Override
      public void onNext(Colony colony) {
        // The field is overwritten only with a non-null colony. updateSectors still gets called,
        // but it does nothing for null.
        if (colony != null) SectorGrid.this.colony = colony;
        updateSectors(colony);
      }
    });
  }

  public void updateSectors(final Colony colony) {
    if (colony != null) {
      this.colony = colony;
      for (SectorCell sector : cells) {
        // The home cell is looked up once and then kept. A later colony with a different sector
        // does not move it.
        if (homeSector != null) break;
        if (sector.id == colony.sector.intValue()) {
          homeSector = sector;
          break;
        }
      }
      // Results are observed on the main scheduler because the callback changes cell views.
      Gos.sf().colonyService().getTechnology(TechnologyType.SKYLINK.type()).observeOn(Gos.main).subscribe(new SimpleSubscriber<Technology>() {
        @Override
        public void onNext(Technology technology) {
          for (SectorCell sector : cells) {
            if (sector.id != getColony().sector.intValue()) {
              // Example: at skylink level 2, a cell at distance 2 from home is enabled and one at
              // distance 3 is disabled. The home cell itself is always enabled with the colony
              // color.
              if (homeSector.distance(sector) <= technology.level.intValue()) sector.enable();
              else sector.disable();
            } else sector.enable(true);
          }
        }
      });
    }
  }

  @Override
  public boolean onTap(MotionEvent e) {
    SectorCell sector = getSelectedCell(e);
    if (sector != null) {
      // Taps before a colony is loaded show an alert but still count as handled.
      if (colony != null) {
        if (sector.enabled) {
          UI.blip();
          infoDialog.show(sector);
        } else {
          UI.error();
          errorDialog.show(sector);
        }
      } else view.alert("Waiting for steady satellite link.");
      return true;
    } else return false;
  }

  public void onEventAsync(ColonyService.TechnologyUpdate evt) {
    // Only skylink updates trigger a refetch, because the range check depends only on that
    // technology.
    if (evt.getPayload().type.intValue() == TechnologyType.SKYLINK.type()) updateMap();
  }

  Colony getColony() {
    return colony;
  }
}
