/*
 * Pair of callbacks for suspending and resuming an object's activity.
 */
package com.lantazo.gos.core.ui;

public interface Pausable {

  void onPause();

  void onResume();
}
