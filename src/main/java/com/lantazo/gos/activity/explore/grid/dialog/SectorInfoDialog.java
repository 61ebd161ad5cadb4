/*
 * Info dialog for a reachable sector. show sets a "connecting" state and requests sector info from
 * the sector service. A successful response fills in the colony and site counts, marks the link as
 * connected and reveals the proceed button. A failure shows an offline message instead. Pressing
 * proceed starts the explore screen for this sector and closes the dialog.
 */
package com.lantazo.gos.activity.explore.grid.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.grid.SectorCell;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.game.message.sector.SectorInfoResponseMessage;

import java.lang.ref.WeakReference;

import rx.Subscription;

public class SectorInfoDialog extends AbstractDialog {
  SectorCell sector;
  ImageButton proceed;
  Subscription subscription;

  public SectorInfoDialog(WeakReference<? extends BaseActivity> ctx) {
    super(ctx, R.style.dialog, R.layout.main_explore_dialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UI.typeface(this, "neo", R.id.sector_dialog_id, R.id.sector_dialog_population, R.id.sector_dialog_population_value,
                R.id.sector_dialog_structures, R.id.sector_dialog_structures_value, R.id.sector_dialog_button_proceed_txt, R.id.sector_dialog_info);
    proceed = new ImageButton((ImageView)UI.find(this, R.id.sector_dialog_button_proceed_img), (TextView)UI.find(this, R.id.sector_dialog_button_proceed_txt),
                              new int[]{R.drawable.mainmenu_button_bg_normal, R.drawable.mainmenu_button_bg_pressed, R.drawable.mainmenu_button_bg_disabled});
    // The proceed button stays hidden until a successful response reveals it.
    proceed.hide();
  }

  public void show(SectorCell sector) {
    this.sector = sector;
    UI.text(this, R.id.sector_dialog_id, UI.getString(this, R.string.map_sector) + sector.getIdString());
    UI.text(this, R.id.sector_dialog_info, R.string.msg_connecting, R.color.lightred);
    UI.image(this, R.id.sector_dialog_planet, R.drawable.planet_wire);
    // proceed is null until onCreate has run, which may happen after the first show call, hence
    // the check. onCreate hides the button itself in that case.
    if (proceed != null) proceed.hide();
    connect();
    super.show();
  }

  void connect() {
    // Dropping the previous subscription stops a late response for an earlier sector from
    // overwriting this one.
    if (subscription != null) subscription.unsubscribe();
    subscription = Gos.sf().sectorService().getSectorInfo(sector.getId())
        .observeOn(Gos.main).subscribe(new SimpleSubscriber<SectorInfoResponseMessage>() {
      // Set in onError and checked in onCompleted, where nothing further is done.
      volatile boolean error = false;

      @Override
      public void onCompleted() {
        if (error) {
        }
      }

      @Override
      public void onError(Throwable e) {
        error = true;
        UI.text(SectorInfoDialog.this, R.id.sector_dialog_info, R.string.msg_satellite_offline, R.color.red2);
      }

      @Override
      public void onNext(SectorInfoResponseMessage response) {
        // A non-200 response leaves the "connecting" text in place and the button hidden.
        if (response.status == 200) {
          UI.text(SectorInfoDialog.this, R.id.sector_dialog_info, R.string.msg_connected, R.color.green);
          UI.text(SectorInfoDialog.this, R.id.sector_dialog_population_value, String.valueOf(response.payload.colonies));
          UI.text(SectorInfoDialog.this, R.id.sector_dialog_structures_value, String.valueOf(response.payload.sites));
          UI.image(SectorInfoDialog.this, R.id.sector_dialog_planet, R.drawable.planet_wire_green);
          proceed.show();
        }
      }
    });
  }

  @Override
  protected void updateButtonCoordinates() {
    proceed.measure(true);
  }

  @Override
  protected void handleScreenTouch(MotionEvent event) {
    // Masking the action drops the pointer-index bits, so only the first touch-down of a gesture
    // is acted on.
    if (((event.getAction()) & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
      // The tap must land on the button and the button must be enabled.
      if (proceed.isSelected(event) && proceed.enabled) {
        Intent intent = new Intent("com.lantazo.gos.EXPLORE");
        // ExploreActivity reads this "sector" extra. No "jump" extra is set, so that screen opens
        // without a jump location.
        intent.putExtra("sector", sector.getId());
        ctx().startActivity(intent);
        dismiss();
      }
    }
  }
}
