/*
 * Lets the keyboard read the beacon view's sector and channel state. The atomic holders are stored
 * as references, not copied, so updates the caller makes through them are seen here.
 */
package com.lantazo.gos.activity.status.beacons;

import com.lantazo.gos.core.ui.keyboard.KeyboardContext;
import com.lantazo.gos.game.domain.Channel;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class BeaconsKeyboardContext implements KeyboardContext
{
  final AtomicInteger sector;
  final AtomicReference<Channel> channel;

  public BeaconsKeyboardContext( AtomicInteger sector, AtomicReference<Channel> channel )
  {
    this.sector = sector;
    this.channel = channel;
  }

  @Override
  public boolean canChangeLanguage()
  {
    // Language switching is allowed while a channel is set or when the sector holds one of these
    // two values.
    return channel.get() != null
           || sector.get() == -3
           || sector.get() == -8;
  }

  @Override
  public int getActiveLanguage()
  {
    return sector.get();
  }
}
