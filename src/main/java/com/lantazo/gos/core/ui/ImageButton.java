/*
 * Drives an image-and-label button by swapping the image resource from a three-entry array
 * (normal, pressed, disabled) and optionally recoloring the label. Touch handling must call
 * measure before isSelected, because the hit test reads the inherited coordinates, which stay null
 * until then. select and deselect switch between the pressed and normal images, enable and disable
 * set the state image and color, and feedback sounds and vibration go through UI helpers.
 */
package com.lantazo.gos.core.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.R;

/**
 * Button drawn with an image and an optional label. Drawables are ordered normal, pressed,
 * disabled; it can be shown, hidden, enabled and disabled.
 */
public class ImageButton extends ElementXY {

  // Enable/disable click
  public boolean enabled = true;

  /**
   * Resource ids indexed 0 normal, 1 pressed, 2 disabled; any array given must hold at least three
   * entries because disable reads index 2.
   */
  private int[] drawables;

  /**
   * May be null for show and hide, but the color and message methods use it directly.
   */
  private TextView text;

  private ImageView image;

  private String enabledColor;

  private String disabledColor;

  public ImageButton(final int delta, final ImageView iv, final TextView tv, final int... ids) {
    image = iv;
    text = tv;
    // With no ids the main menu background set is used.
    if (ids.length == 0) {
      this.drawables =
          new int[] {
            R.drawable.mainmenu_button_bg_normal,
            R.drawable.mainmenu_button_bg_pressed,
            R.drawable.mainmenu_button_bg_disabled
          };
    } else {
      drawables = ids;
    }
    this.delta = delta;
  }

  public ImageButton(final ImageView iv, final int... ids) {
    this(iv, null, ids);
  }

  public ImageButton(final ImageView iv, final TextView tv, final int... ids) {
    // Constructors without an explicit delta accept touches up to 10 pixels outside the image.
    this(10, iv, tv, ids);
  }

  /**
   * Colors are strings for Color.parseColor, such as "#FF0000", parsed again on each enable or
   * disable.
   */
  public ImageButton(
      final ImageView iv,
      final TextView tv,
      final String enColor,
      final String disColor,
      final int... ids) {
    this(10, iv, tv, ids);
    enabledColor = enColor;
    disabledColor = disColor;
  }

  public void select() {
    // Vibration runs on every press, so a disabled button still gives tactile feedback, paired
    // with the error sound instead of the pressed image.
    UI.vibrate(5l);
    if (enabled) {
      image.setImageResource(drawables[1]);
      UI.blip();
    } else {
      UI.error();
    }
  }

  public void deselect() {
    // A disabled button keeps its disabled image when the touch ends.
    if (enabled) image.setImageResource(drawables[0]);
  }

  public ImageButton hide() {
    return hide(true);
  }

  /**
   * Passing false hides the views while leaving the enabled flag and current image unchanged.
   */
  public ImageButton hide(final boolean dis) {
    if (dis) disable();
    UI.hide(image);
    if (text != null) UI.hide(text);
    return this;
  }

  public void show() {
    show(true);
  }

  /**
   * Showing always resets the state: true enables with the normal image, false disables.
   */
  public void show(final boolean en) {
    if (en) enable();
    else disable();
    UI.show(image);
    if (text != null) UI.show(text);
  }

  public void disable() {
    enabled = false;
    image.setImageResource(drawables[2]);
    if (disabledColor != null) text.setTextColor(Color.parseColor(disabledColor));
  }

  public void disable(String message) {
    disable();
    text.setText(message);
  }

  public void enable() {
    enabled = true;
    image.setImageResource(drawables[0]);
    if (enabledColor != null) text.setTextColor(Color.parseColor(enabledColor));
    deselect();
  }

  public void enable(String message) {
    enable();
    text.setText(message);
  }

  public void text(String value) {
    text.setText(value);
  }

  /**
   * Measures the image view, so hit-testing uses the image bounds rather than the label's.
   */
  public void measure(boolean onScreen) {
    super.measure(image, onScreen);
  }

  public ViewParent parent() {
    return image.getParent();
  }

  @Override
  public boolean isSelected(MotionEvent event) {
    // An image that is not shown (hidden itself or in a hidden parent) is never hit, and the delta
    // margin widens the accepted area.
    return ((visible()) && super.isSelected(event.getX(), event.getY(), delta));
  }

  /**
   * isShown is false when the image or any of its ancestors is not visible.
   */
  boolean visible() {
    return image.isShown();
  }

  public void setImageResources(int... drawables) {
    this.drawables = drawables;
  }

  public void setDisabledColor(String disabledColor) {
    this.disabledColor = disabledColor;
  }

  public void setEnabledColor(String enabledColor) {
    this.enabledColor = enabledColor;
  }
}
