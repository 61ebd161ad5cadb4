/*
 * Two-state switch over a selectable view that shows its state with two LED images: toggled lights
 * the on LED blue and darkens the off LED, untoggled lights the off LED red. Touches count up to
 * 10 pixels outside the container.
 */
package com.lantazo.gos.core.ui;

import android.view.View;
import android.widget.ImageView;

import com.lantazo.gos.R;

public class ToggleButton extends SelectableView {

  /**
   * Starts false, but neither LED image is set until toggle or untoggle runs; volatile so reads on
   * other threads see the latest value.
   */
  volatile boolean toggled = false;

  ImageView offLed;

  ImageView onLed;

  public ToggleButton(View v, ImageView offLed, ImageView onLed) {
    super(v);
    delta = 10;
    this.offLed = offLed;
    this.onLed = onLed;
  }

  @Override
  public void measure(boolean onScreen) {
    super.measure(container, onScreen);
  }

  public void toggle() {
    toggled = true;
    UI.image(offLed, R.drawable.led_dot_off);
    UI.image(onLed, R.drawable.led_dot_on_blue);
  }

  public void untoggle() {
    toggled = false;
    UI.image(offLed, R.drawable.led_dot_on_red);
    UI.image(onLed, R.drawable.led_dot_off);
  }

  public boolean getState() {
    return toggled;
  }
}
