/*
 * One cell of the sector grid, bound to layout views whose resource names are generated from its
 * numeric id. It tracks whether the sector can be selected. Disabling shows an overlay, and
 * enabling hides it.
 */
package com.lantazo.gos.activity.explore.grid;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.grid.CellDescriptor;
import com.lantazo.gos.util.SectorUtil;

import java.lang.ref.WeakReference;

public class SectorCell extends CellDescriptor {

  TextView label;
  View overlay;
  int id;
  boolean enabled = true;

  public SectorCell(int id, WeakReference<? extends BaseActivity> ctx) {
    this.id = id;
    container = UI.find(ctx.get(), UI.getFieldId(getCellName(id)));
    overlay = UI.find(ctx.get(), UI.getFieldId(getCellName(id, "_overlay")));
    label = (TextView) UI.find(ctx.get(), UI.getFieldId(getCellName(id, "_label")));
    UI.typeface("neo", label);
  }

  public static String getCellName(int id) {
    return getCellName(id, null);
  }

  public static String getCellName(int id, String suffix) {
    // The id is zero-padded to three digits. For example, id 7 with suffix "_label" gives
    // "sector_007_label", and a null suffix gives "sector_007".
    return String.format("sector_%03d%s", id, suffix == null ? "" : suffix);
  }

  public String getIdString() {
    return String.format("%03d", id);
  }

  public int getId() {
    return id;
  }

  public void disable() {
    enabled = false;
    UI.show(overlay);
  }

  /**
   * Passing true also recolors the label. No method here sets the color back, so the home color
   * stays on the label.
   */
  public void enable(boolean colony) {
    enabled = true;
    UI.hide(overlay);
    if (colony) label.setTextColor(Color.parseColor("#51e11f"));
  }

  public void enable() {
    enable(false);
  }

  public boolean enabled() {
    return enabled;
  }

  /**
   * Distance is delegated to SectorUtil using the two cell ids. SectorGrid compares it with the
   * skylink technology level.
   */
  int distance(SectorCell b) {
    return SectorUtil.sectorDistance(id, b.id);
  }
}
