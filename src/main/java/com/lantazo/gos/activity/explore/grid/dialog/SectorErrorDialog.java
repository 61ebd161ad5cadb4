/*
 * Alert dialog for a sector that cannot be reached. It shows the sector number and a fixed upgrade
 * message in red. Its touch and button-layout hooks do nothing, so it offers no actions of its
 * own.
 */
package com.lantazo.gos.activity.explore.grid.dialog;

import android.os.Bundle;
import android.view.MotionEvent;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.grid.SectorCell;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;

import java.lang.ref.WeakReference;

public class SectorErrorDialog extends AbstractDialog {
  SectorCell sector;

  public SectorErrorDialog(WeakReference<? extends BaseActivity> ctx) {
    super(ctx, R.style.alert_dialog, R.layout.main_explore_dialog_error);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UI.typeface(this, "neo", R.id.sector_dialog_id, R.id.sector_dialog_info);
  }

  public void show(SectorCell sector) {
    this.sector = sector;
    // The title is the map_sector string followed by the padded id; for example, sector 5 gives
    // that string plus "005".
    UI.text(this, R.id.sector_dialog_id, UI.getString(this, R.string.map_sector) + sector.getIdString());
    UI.text(this, R.id.sector_dialog_info, R.string.msg_skylink_upgrade, R.color.red);
    super.show();
  }

  @Override
  protected void handleScreenTouch(MotionEvent event) {
  }

  @Override
  protected void updateButtonCoordinates() {
  }
}
