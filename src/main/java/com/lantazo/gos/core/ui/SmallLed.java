/*
 * Drives a status LED by setting one of four animated background drawables on an image and running
 * its animation. startColor restarts only when the color changes, stop clears the current color so
 * a later start reapplies it, and pause and resume stop and restart the latest animation without
 * changing color.
 */
package com.lantazo.gos.core.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

public class SmallLed {

  private int red, orange, green, yellow;

  /**
   * Resource id of the running background; 0 before the first start and -1 after stop.
   */
  private int current = 0;

  private AnimationDrawable animation;

  private ImageView image;

  public SmallLed(ImageView image, int green, int yellow, int orange, int red) {
    this.image = image;
    this.green = green;
    this.yellow = yellow;
    this.orange = orange;
    this.red = red;
  }

  public void startGreen() {
    startColor(green);
  }

  public void startYellow() {
    startColor(yellow);
  }

  public void startOrange() {
    startColor(orange);
  }

  public void startRed() {
    startColor(red);
  }

  void startColor(int color) {
    if (current != color) {
      stop();
      start(color);
    }
  }

  void start(int color) {
    UI.bg(image, color);
    // The cast requires each color resource to be an animation-list drawable.
    animation = (AnimationDrawable) image.getBackground();
    // An animation already running is not restarted, but current is still updated.
    if (!animation.isRunning()) {
      // Hardware layer while the animation runs
      image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      animation.start();
    }
    current = color;
  }

  public void stop() {
    if (animation != null) {
      image.setLayerType(View.LAYER_TYPE_NONE, null);
      // Restart true rewinds the animation to its first frame before it is stopped.
      animation.setVisible(true, true);
      animation.stop();
    }
    current = -1;
  }

  public void pause() {
    if (animation != null) animation.stop();
  }

  public void resume() {
    if (animation != null) animation.start();
  }
}
